/*
 * Sends one lecture to the backend as a JSON object in a POST body, running on the IO dispatcher.
 * The lecture's fields are copied into snake_case keys and written to the connection. Only after
 * that is the status read, and any 2xx reply yields true. A skipped call and every caught
 * exception return false.
 */
package com.example.data.network

import android.util.Log
import com.example.data.model.Lecture
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Push a lecture to the MySQL backend (lectures.php POST). */
internal suspend fun pushNewLecture(lecture: Lecture): Boolean {
    return withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false
        var conn: HttpURLConnection? = null
        try {
            val url = URL("${AppConfig.BASE_URL}lectures.php")
            conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
                readTimeout = AppConfig.READ_TIMEOUT_MS
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                setRequestProperty("Accept", "application/json")
                doOutput = true
                doInput = true
            }
            val payload = JSONObject().apply {
                put("title", lecture.title)
                put("subject", lecture.subject)
                put("grade", lecture.grade)
                put("class_type", lecture.classType)
                put("week_number", lecture.weekNumber)
                put("youtube_video_id", lecture.youtubeVideoId)
                // The flag is sent as 1 or 0 rather than as a JSON boolean.
                put("is_live", if (lecture.isLive) 1 else 0)
                put("duration_minutes", lecture.durationMinutes)
                put("description", lecture.description)
                put("teacher_name", lecture.teacherName)
                // A null link becomes an empty string, because JSONObject.put with a null value
                // would drop the key instead of sending it.
                put("pdf_notes_url", lecture.pdfNotesUrl ?: "")
                put("scheduled_time", lecture.scheduledTime)
            }
            // The body must be fully written before responseCode is read, and use closes the
            // writer and the output stream afterwards.
            OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }
            conn.responseCode in 200..299
        } catch (e: Exception) {
            Log.w("eScience_Sync", "pushNewLecture failed: ${e.message}")
            false
        } finally {
            conn?.disconnect()
        }
    }
}
