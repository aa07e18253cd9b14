/*
 * Sends one payment record to the backend as a JSON POST body on the IO dispatcher and returns
 * true only for a 2xx reply. The record's fields map to snake_case keys, and studentType and
 * paymentMethod are sent as their name strings. A skipped call and any caught exception both
 * return false, and the connection is released in every case.
 */
package com.example.data.network

import android.util.Log
import com.example.data.model.PaymentRecord
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Push a payment record to the MySQL backend (payments.php POST). */
internal suspend fun pushPayment(record: PaymentRecord): Boolean {
    return withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false
        var conn: HttpURLConnection? = null
        try {
            val url = URL("${AppConfig.BASE_URL}payments.php")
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
                put("student_id", record.studentId)
                put("student_name", record.studentName)
                put("student_whatsapp_number", record.studentWhatsappNumber)
                put("student_type", record.studentType.name)
                put("grade", record.grade)
                put("week_number", record.weekNumber)
                put("month", record.month)
                put("amount_lkr", record.amountLkr)
                put("payment_method", record.paymentMethod.name)
                // Each optional slip or card field falls back to an empty string, so the backend
                // always receives all four keys, since JSONObject.put with null would remove them.
                put("slip_reference_number", record.slipReferenceNumber ?: "")
                put("slip_bank_name", record.slipBankName ?: "")
                put("slip_image_note", record.slipImageNote ?: "")
                put("physical_card_number", record.physicalCardNumber ?: "")
            }
            // Writing comes before reading responseCode, because reading the status completes the
            // request and the body can no longer be sent after it.
            OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }
            conn.responseCode in 200..299
        } catch (e: Exception) {
            Log.w("eScience_Sync", "Push payment to MySQL failed: ${e.message}")
            false
        } finally {
            conn?.disconnect()
        }
    }
}
