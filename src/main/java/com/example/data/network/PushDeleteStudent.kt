/*
 * Deletes one student on the backend with an HTTP DELETE run on the IO dispatcher, passing the
 * student id as a query parameter. A skipped call, a non-2xx status and any caught exception all
 * return false alike.
 */
package com.example.data.network

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Delete a student from the MySQL backend (students.php?student_id=X). */
internal suspend fun pushDeleteStudent(studentId: String): Boolean {
    return withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured() || studentId.isBlank()) return@withContext false
        var conn: HttpURLConnection? = null
        try {
            // The id is form-encoded in UTF-8, so an id such as "S 01&x" becomes "S+01%26x" and
            // cannot break the query string.
            val url = URL("${AppConfig.BASE_URL}students.php?student_id=${URLEncoder.encode(studentId, "UTF-8")}")
            conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "DELETE"
                connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
                readTimeout = AppConfig.READ_TIMEOUT_MS
                setRequestProperty("Accept", "application/json")
                doInput = true
            }
            conn.responseCode in 200..299
        } catch (e: Exception) {
            Log.w("eScience_Sync", "pushDeleteStudent failed: ${e.message}")
            false
        } finally {
            conn?.disconnect()
        }
    }
}
