/*
 * Moves a student to a new grade on the server with a JSON PUT to the students endpoint, the same
 * endpoint registration posts to, keyed by student id. Blank ids are rejected before connecting.
 * As in the other push calls, only a 2xx status counts as success.
 */
package com.example.data.network

import android.util.Log
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun pushUpdateStudentGrade(studentId: String, newGrade: Int): Boolean = withContext(Dispatchers.IO) {
    if (!AppConfig.isConfigured() || studentId.isBlank()) return@withContext false

    var conn: HttpURLConnection? = null
    try {
        conn = URL(AppConfig.BASE_URL + "students.php").openConnection() as HttpURLConnection
        conn.requestMethod = "PUT"
        conn.connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
        conn.readTimeout = AppConfig.READ_TIMEOUT_MS
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        conn.setRequestProperty("Accept", "application/json")
        conn.doOutput = true
        conn.doInput = true

        val payload = JSONObject().apply {
            put("student_id", studentId)
            put("grade", newGrade)
            // The batch label is derived from the grade, so both change together; for grade 11 it
            // becomes "Grade 11 Science".
            put("batch", "Grade $newGrade Science")
        }

        OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
            writer.write(payload.toString())
            writer.flush()
        }

        val code = conn.responseCode
        code in 200..299
    } catch (e: Exception) {
        Log.w("eScience_Sync", "pushUpdateStudentGrade failed: ${e.message}")
        false
    } finally {
        conn?.disconnect()
    }
}
