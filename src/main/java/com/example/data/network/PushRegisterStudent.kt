/*
 * Sends one new student record to the server's students endpoint as a JSON POST, and reports
 * whether the server answered with a 2xx status. The call runs on the IO dispatcher. It skips the
 * network entirely when the configuration check fails. Every thrown exception becomes a logged
 * warning and a false result, so callers only ever see true or false.
 */
package com.example.data.network

import android.util.Log
import com.example.data.model.Student
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun pushRegisterStudent(student: Student): Boolean = withContext(Dispatchers.IO) {
    if (!AppConfig.isConfigured()) return@withContext false

    var conn: HttpURLConnection? = null
    try {
        conn = URL(AppConfig.BASE_URL + "students.php").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
        conn.readTimeout = AppConfig.READ_TIMEOUT_MS
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        conn.setRequestProperty("Accept", "application/json")
        conn.doOutput = true
        conn.doInput = true

        val payload = JSONObject().apply {
            put("student_id", student.studentId)
            put("full_name", student.fullName)
            put("grade", student.grade)
            // The enum's name string is sent, not its ordinal.
            put("student_type", student.studentType.name)
            put("whatsapp_number", student.whatsappNumber)
            put("physical_card_number", student.physicalCardNumber ?: "")
            put("batch", student.batch)
            // The boolean goes out as 1 or 0, so a whitelisted student sends 1.
            put("is_whitelisted", if (student.isWhitelisted) 1 else 0)
        }

        OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
            writer.write(payload.toString())
            writer.flush()
        }

        val code = conn.responseCode
        code in 200..299
    } catch (e: Exception) {
        Log.w("eScience_Sync", "pushRegisterStudent failed: ${e.message}")
        false
    } finally {
        conn?.disconnect()
    }
}
