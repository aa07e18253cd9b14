/*
 * Deletes one lecture on the backend with an HTTP DELETE that carries the id in the query string,
 * run on the IO dispatcher. A skipped call, a non-2xx status and any caught exception all return
 * false alike.
 */
package com.example.data.network

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Delete a lecture from the MySQL backend (lectures.php?id=X). */
internal suspend fun pushDeleteLecture(lectureId: Int): Boolean {
    return withContext(Dispatchers.IO) {
        // Ids of zero or below are rejected before any network work, so no request is made for
        // them.
        if (!AppConfig.isConfigured() || lectureId <= 0) return@withContext false
        var conn: HttpURLConnection? = null
        try {
            val url = URL("${AppConfig.BASE_URL}lectures.php?id=$lectureId")
            conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "DELETE"
                connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
                readTimeout = AppConfig.READ_TIMEOUT_MS
                setRequestProperty("Accept", "application/json")
                doInput = true
            }
            // Reading responseCode is what sends the request, so a 204 reply counts as success and
            // a 404 as failure.
            conn.responseCode in 200..299
        } catch (e: Exception) {
            Log.w("eScience_Sync", "pushDeleteLecture failed: ${e.message}")
            false
        } finally {
            conn?.disconnect()
        }
    }
}
