/*
 * Sends an edited lecture to the server's lectures endpoint as a JSON PUT, and returns true only
 * for a 2xx reply. A lecture whose id is zero or negative is refused before any connection opens,
 * since the id in the body is the only field naming which lecture to change. Failures of any kind
 * are logged under the shared sync tag and reported as false.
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

suspend fun pushUpdateLecture(lecture: Lecture): Boolean = withContext(Dispatchers.IO) {
    if (!AppConfig.isConfigured() || lecture.id <= 0) return@withContext false

    var conn: HttpURLConnection? = null
    try {
        conn = URL(AppConfig.BASE_URL + "lectures.php").openConnection() as HttpURLConnection
        conn.requestMethod = "PUT"
        conn.connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
        conn.readTimeout = AppConfig.READ_TIMEOUT_MS
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        conn.setRequestProperty("Accept", "application/json")
        conn.doOutput = true
        conn.doInput = true

        val payload = JSONObject().apply {
            put("id", lecture.id)
            put("title", lecture.title)
            put("grade", lecture.grade)
            put("class_type", lecture.classType)
            put("week_number", lecture.weekNumber)
            put("youtube_video_id", lecture.youtubeVideoId)
            put("is_live", if (lecture.isLive) 1 else 0)
            put("duration_minutes", lecture.durationMinutes)
            put("description", lecture.description)
            // A null PDF link is sent as an empty string, so the pdf_notes_url key is always
            // present in the body.
            put("pdf_notes_url", lecture.pdfNotesUrl ?: "")
            put("scheduled_time", lecture.scheduledTime)
        }

        OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
            writer.write(payload.toString())
            writer.flush()
        }

        // Reading the status code completes the request. The response body is never read, so the
        // status alone decides the result.
        val code = conn.responseCode
        code in 200..299
    } catch (e: Exception) {
        Log.w("eScience_Sync", "pushUpdateLecture failed: ${e.message}")
        false
    } finally {
        conn?.disconnect()
    }
}
