/*
 * Sends a student's identifier and device details as a JSON POST to the server's student login
 * action and turns the reply into a RemoteLoginResult. The work runs on the IO dispatcher. An
 * unconfigured app, a missing response stream or any exception, including an unparseable body,
 * yields Offline. The status field decides Success and DeviceLocked. Otherwise the HTTP code picks
 * PendingApproval for 403, NotRegistered for 404 or Error for anything else.
 */
package com.example.data.network

import android.util.Log
import com.example.data.model.Student
import com.example.data.model.StudentType
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Remote student login check against the web server (auth.php). */
suspend fun verifyStudentLoginWithServer(
    identifier: String,
    deviceId: String,
    deviceModel: String,
    studentType: String
): RemoteLoginResult = withContext(Dispatchers.IO) {
    // Returns before any connection is opened, so callers get Offline without a network attempt.
    if (!AppConfig.isConfigured()) return@withContext RemoteLoginResult.Offline

    // Declared outside try so finally can disconnect it even when an exception is thrown partway
    // through.
    var conn: HttpURLConnection? = null
    try {
        // The millisecond timestamp makes every URL distinct, so together with the no-cache
        // headers a cache cannot answer with an earlier login reply.
        val url = URL(AppConfig.BASE_URL + "auth.php?action=student_login&t=${System.currentTimeMillis()}")
        conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
            readTimeout = AppConfig.READ_TIMEOUT_MS
            useCaches = false
            defaultUseCaches = false
            setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate")
            setRequestProperty("Pragma", "no-cache")
            setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            setRequestProperty("Accept", "application/json")
            doOutput = true
            doInput = true
        }

        val jsonBody = JSONObject().apply {
            put("identifier", identifier)
            put("device_id", deviceId)
            put("device_model", deviceModel)
            put("type", studentType)
        }

        // use closes the writer, and so the request body, before responseCode is read below.
        OutputStreamWriter(conn.outputStream, "UTF-8").use { it.write(jsonBody.toString()); it.flush() }

        val code = conn.responseCode
        // Non-2xx replies carry their body on errorStream, which may be null; that case is
        // reported as Offline.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        if (stream == null) return@withContext RemoteLoginResult.Offline
        val responseText = BufferedReader(InputStreamReader(stream, "UTF-8")).use { it.readText() }
        // A non-JSON body throws here and ends in the catch as Offline, not Error.
        val resJson = JSONObject(responseText)
        val status = resJson.optString("status", "")

        // Both conditions are needed: a 201 with status success skips this branch and, unless
        // another branch matches, becomes Error "Login error (201)".
        if (code == 200 && status == "success") {
            val sObj = resJson.optJSONObject("student") ?: JSONObject()
            // Uppercased so "physical" also matches; any other value, or a missing key, becomes
            // ONLINE.
            val sType = sObj.optString("student_type", "ONLINE").uppercase()

            // The server may send the flag as a boolean, a number or a string; a missing flag counts as whitelisted
            val isWhitelistedVal = sObj.opt("is_whitelisted")
            // Examples: true gives 1, the number 2 gives 2 and so is not whitelisted, "yes" gives
            // 0, and JSON null falls to the else branch as 1.
            val isWhitelistedInt = when (isWhitelistedVal) {
                is Boolean -> if (isWhitelistedVal) 1 else 0
                is Number -> isWhitelistedVal.toInt()
                is String -> if (isWhitelistedVal == "1" || isWhitelistedVal.equals("true", true)) 1 else 0
                else -> 1
            }

            // The fallbacks apply only when a key is absent; ifEmpty turns an empty optional
            // string into null, so a server's empty device_id becomes null rather than the local
            // deviceId.
            val student = Student(
                id = sObj.optInt("id", 0),
                studentId = sObj.optString("student_id", identifier),
                fullName = sObj.optString("full_name", "Acme Student"),
                grade = sObj.optInt("grade", 10),
                studentType = if (sType == "PHYSICAL") StudentType.PHYSICAL else StudentType.ONLINE,
                whatsappNumber = sObj.optString("whatsapp_number", ""),
                physicalCardNumber = sObj.optString("physical_card_number", "").ifEmpty { null },
                batch = sObj.optString("batch", "Grade 10 Science"),
                isWhitelisted = isWhitelistedInt == 1,
                registeredAt = sObj.optLong("registered_at", System.currentTimeMillis()),
                deviceId = sObj.optString("device_id", deviceId).ifEmpty { null },
                deviceModel = sObj.optString("device_model", deviceModel).ifEmpty { null },
                deviceBoundAt = sObj.optString("device_bound_at", "").ifEmpty { null }
            )
            RemoteLoginResult.Success(student)
        } else if (status == "device_locked") {
            // device_locked is honoured whatever the HTTP code, and this student object is read
            // with the keys name, id and phone.
            val sObj = resJson.optJSONObject("student") ?: JSONObject()
            RemoteLoginResult.DeviceLocked(
                message = resJson.optString("message", "මෙම ගිණුම දැනටමත් වෙනත් Device එකකට Lock කර ඇත."),
                boundDevice = resJson.optString("bound_device", "Registered Device"),
                studentName = sObj.optString("name", ""),
                studentId = sObj.optString("id", identifier),
                phone = sObj.optString("phone", ""),
                helpWhatsapp = resJson.optString("help_whatsapp", "94700000000"),
                helpText = resJson.optString("help_text", "")
            )
        } else if (code == 403) {
            // Reached only when neither success with 200 nor device_locked matched.
            RemoteLoginResult.PendingApproval(resJson.optString("message", "Access pending Admin approval."))
        } else if (code == 404) {
            RemoteLoginResult.NotRegistered(resJson.optString("message", "Student '$identifier' is not registered."))
        } else {
            RemoteLoginResult.Error(resJson.optString("message", "Login error ($code)"))
        }
    } catch (e: Exception) {
        // Timeouts, I/O failures and parse errors are all logged and reported alike as Offline.
        Log.w("Acme_Sync", "Remote student login check failed: ${e.message}")
        RemoteLoginResult.Offline
    } finally {
        // Runs on every path, including the early Offline return for a null stream.
        conn?.disconnect()
    }
}
