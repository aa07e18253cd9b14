/*
 * Changes one payment's status on the server through a JSON PUT to the payments endpoint, carrying
 * the payment id, the status enum's name and optional admin notes. A non-positive id or a failed
 * configuration check returns false with no request. Otherwise the result is true only for a 2xx
 * status, and any exception is logged and yields false.
 */
package com.example.data.network

import android.util.Log
import com.example.data.model.PaymentStatus
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun pushUpdatePaymentStatus(
    paymentId: Int,
    status: PaymentStatus,
    notes: String?
): Boolean = withContext(Dispatchers.IO) {
    if (!AppConfig.isConfigured() || paymentId <= 0) return@withContext false

    var conn: HttpURLConnection? = null
    try {
        conn = URL(AppConfig.BASE_URL + "payments.php").openConnection() as HttpURLConnection
        conn.requestMethod = "PUT"
        conn.connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
        conn.readTimeout = AppConfig.READ_TIMEOUT_MS
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        conn.setRequestProperty("Accept", "application/json")
        conn.doOutput = true
        conn.doInput = true

        val payload = JSONObject().apply {
            put("id", paymentId)
            put("status", status.name)
            // Null notes become an empty string rather than dropping the admin_notes key.
            put("admin_notes", notes ?: "")
        }

        OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
            writer.write(payload.toString())
            writer.flush()
        }

        val code = conn.responseCode
        code in 200..299
    } catch (e: Exception) {
        Log.w("eScience_Sync", "pushUpdatePaymentStatus failed: ${e.message}")
        false
    } finally {
        conn?.disconnect()
    }
}
