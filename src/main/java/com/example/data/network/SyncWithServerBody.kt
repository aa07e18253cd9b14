/*
 * Pulls students, lectures and payments from the server's sync endpoint and mirrors them into the
 * local DAOs, as an extension on SyncManager. It posts the device time as JSON, requires HTTP 200
 * and a "success" status, then parses each array into model objects, with a default for each
 * missing field. For each table, a non-empty list that differs from the stored one first prunes
 * local rows against the positive remote ids and is then written. The shared isSyncInProgress flag
 * lets one run proceed at a time and is cleared in finally.
 */
package com.example.data.network

import android.util.Log
import com.example.data.local.LectureDao
import com.example.data.local.PaymentDao
import com.example.data.local.StudentDao
import com.example.data.model.Lecture
import com.example.data.model.PaymentMethod
import com.example.data.model.PaymentRecord
import com.example.data.model.PaymentStatus
import com.example.data.model.Student
import com.example.data.model.StudentType
import kotlinx.coroutines.CancellationException
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * Returns Skipped, Error or Success rather than throwing, except that coroutine cancellation is
 * rethrown. The three DAOs are only touched after a valid response has been fully read and parsed.
 */
internal suspend fun SyncManager.syncWithServerBody(
    studentDao: StudentDao,
    lectureDao: LectureDao,
    paymentDao: PaymentDao
): SyncResult {
    // This check comes before the in-progress flag is claimed, so an unconfigured app never sets
    // or clears that flag.
    if (!AppConfig.isConfigured()) {
        Log.d("eScience_Sync", "Sync skipped: AppConfig.BASE_URL has not been set yet.")
        return SyncResult.Skipped("cPanel domain not configured in AppConfig.kt")
    }

    // The compareAndSet makes claiming the flag atomic. A caller that loses returns here without
    // entering try, so it never resets a flag that the running sync still owns.
    if (!isSyncInProgress.compareAndSet(false, true)) {
        return SyncResult.Skipped("Sync already in progress")
    }

    var conn: HttpURLConnection? = null
    try {
        // BASE_URL is joined directly to "sync.php", so it must already end with its own
        // separator. The millisecond timestamp makes every request URL unique, alongside the
        // no-cache headers below.
        val syncUrl = URL("${AppConfig.BASE_URL}sync.php?t=${System.currentTimeMillis()}")
        conn = (syncUrl.openConnection() as HttpURLConnection).apply {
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

        // Send the device time to the server
        val requestJson = JSONObject().apply {
            // Sent as epoch milliseconds. The response handling below never reads this value back.
            put("device_time", System.currentTimeMillis())
        }

        // Closing the writer through use also closes the connection's output stream, which ends
        // the request body before the response is read.
        OutputStreamWriter(conn.outputStream, "UTF-8").use { writer ->
            writer.write(requestJson.toString())
            writer.flush()
        }

        // Reading responseCode makes HttpURLConnection complete the request and fetch the status
        // line. Any status other than 200, including other 2xx codes, is reported as an Error
        // carrying that code.
        val responseCode = conn.responseCode
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return SyncResult.Error("Server response: HTTP $responseCode", responseCode)
        }

        // The whole body is read into memory before parsing. Malformed JSON throws in the
        // JSONObject constructor and ends up in the generic Exception handler.
        val responseString = BufferedReader(InputStreamReader(conn.inputStream, "UTF-8")).use { it.readText() }
        val rootObj = JSONObject(responseString)
        // A 200 response whose "status" field is anything other than exactly "success", or is
        // missing, still aborts before any table is changed.
        if (rootObj.optString("status") != "success") {
            return SyncResult.Error("Server response: HTTP $responseCode", responseCode)
        }

        // A missing "data" object becomes an empty one. All three lists then stay empty, nothing
        // is written, and Success reports zero counts.
        val dataObj = rootObj.optJSONObject("data") ?: JSONObject()

        // 1. Synchronize Students
        val studentsArray = dataObj.optJSONArray("students") ?: JSONArray()
        val studentList = mutableListOf<Student>()
        for (i in 0 until studentsArray.length()) {
            val obj = studentsArray.getJSONObject(i)
            // Only "physical" in any letter case maps to PHYSICAL. Any other value, or a missing
            // field, maps to ONLINE.
            val sType = if (obj.optString("student_type", "ONLINE").uppercase() == "PHYSICAL") {
                StudentType.PHYSICAL
            } else {
                StudentType.ONLINE
            }
            // Accepts several encodings. true, 1, "1" and "TRUE" count as true, while 2, "yes" and
            // "0" count as false. When the field is missing or JSON null, the student counts as
            // whitelisted.
            val isWhitelisted = when (val raw = obj.opt("is_whitelisted")) {
                is Boolean -> raw
                is Number -> raw.toInt() == 1
                is String -> raw == "1" || raw.equals("true", ignoreCase = true)
                else -> true
            }
            studentList.add(
                Student(
                    id = obj.optInt("id", 0),
                    studentId = obj.optString("student_id", ""),
                    fullName = obj.optString("full_name", ""),
                    grade = obj.optInt("grade", 10),
                    studentType = sType,
                    whatsappNumber = obj.optString("whatsapp_number", ""),
                    physicalCardNumber = obj.optString("physical_card_number", "").takeIf { it.isNotEmpty() },
                    batch = obj.optString("batch", "Grade 10 Science"),
                    isWhitelisted = isWhitelisted,
                    registeredAt = obj.optLong("registered_at", System.currentTimeMillis()),
                    deviceId = obj.optString("device_id", "").takeIf { it.isNotEmpty() },
                    deviceModel = obj.optString("device_model", "").takeIf { it.isNotEmpty() },
                    deviceBoundAt = obj.optString("device_bound_at", "").takeIf { it.isNotEmpty() }
                )
            )
        }
        // An empty server list leaves the local students untouched rather than clearing them, so
        // removals only happen when at least one student arrives.
        if (studentList.isNotEmpty()) {
            val currentStudents = studentDao.getStudentsList()
            // This relies on List equality, which compares elements by equals and in order. The
            // same students in a different order therefore still count as a change and trigger a
            // rewrite.
            if (currentStudents != studentList) {
                // Students with id 0 or below, including those with no id, are still inserted but
                // are left out of the keep-list. Pruning is skipped entirely if no positive id
                // exists.
                val studentRemoteIds = studentList.map { it.id }.filter { it > 0 }
                if (studentRemoteIds.isNotEmpty()) {
                    studentDao.deleteStudentsNotIn(studentRemoteIds)
                }
                // Runs after the prune, so the rows that remain are the ones this insert then
                // writes.
                studentDao.insertStudents(studentList)
            }
        }

        // 2. Synchronize Lectures
        val lecturesArray = dataObj.optJSONArray("lectures") ?: JSONArray()
        val lectureList = mutableListOf<Lecture>()
        for (i in 0 until lecturesArray.length()) {
            val obj = lecturesArray.getJSONObject(i)
            // Same encoding rules as is_whitelisted, except a missing or null value means not
            // live.
            val isLive = when (val raw = obj.opt("is_live")) {
                is Boolean -> raw
                is Number -> raw.toInt() == 1
                is String -> raw == "1" || raw.equals("true", ignoreCase = true)
                else -> false
            }
            
            // Raw YouTube value from the payload, cleaned into a video ID
            val rawYoutubeId = obj.optString("youtube_video_id", "")
            // The cleaned form of the raw value is what is stored and compared against the local
            // lectures.
            val cleanYoutubeId = SyncManager.extractCleanYoutubeId(rawYoutubeId)
            
            // Live class link, falling back to live_url and then zoom_url
            var meetUrl = obj.optString("live_class_url", "")
            // Each fallback is tried only while the link is still empty. A lecture with none of
            // the three fields gets a null liveClassUrl.
            if (meetUrl.isEmpty()) meetUrl = obj.optString("live_url", "")
            if (meetUrl.isEmpty()) meetUrl = obj.optString("zoom_url", "")
            
            lectureList.add(
                Lecture(
                    id = obj.optInt("id", 0),
                    title = obj.optString("title", ""),
                    subject = obj.optString("subject", "Science"),
                    grade = obj.optInt("grade", 10),
                    classType = obj.optString("class_type", "Theory"),
                    weekNumber = obj.optInt("week_number", 1),
                    youtubeVideoId = cleanYoutubeId,
                    isLive = isLive,
                    durationMinutes = obj.optInt("duration_minutes", 90),
                    description = obj.optString("description", ""),
                    teacherName = obj.optString("teacher_name", "Jordan Ellis"),
                    pdfNotesUrl = obj.optString("pdf_notes_url", "").takeIf { it.isNotEmpty() },
                    liveClassUrl = meetUrl.takeIf { it.isNotEmpty() },
                    scheduledTime = obj.optString("scheduled_time", "Sunday 8:00 AM"),
                    createdAt = obj.optLong("created_at", System.currentTimeMillis())
                )
            )
        }
        // Mirrors the student step. A non-empty list is compared in order and written only when it
        // differs, with pruning limited to positive ids.
        if (lectureList.isNotEmpty()) {
            val currentLectures = lectureDao.getLecturesList()
            if (currentLectures != lectureList) {
                val lectureRemoteIds = lectureList.map { it.id }.filter { it > 0 }
                if (lectureRemoteIds.isNotEmpty()) {
                    lectureDao.deleteLecturesNotIn(lectureRemoteIds)
                }
                lectureDao.insertAllLectures(lectureList)
            }
        }

        // 3. Synchronize Payments
        val paymentsArray = dataObj.optJSONArray("payments") ?: JSONArray()
        val paymentList = mutableListOf<PaymentRecord>()
        for (i in 0 until paymentsArray.length()) {
            val obj = paymentsArray.getJSONObject(i)
            // Uppercasing makes matching case-insensitive. For example, "approved" becomes
            // APPROVED, while an unknown value such as "paid" becomes PENDING.
            val statusStr = obj.optString("status", "PENDING").uppercase()
            val statusEnum = when (statusStr) {
                "APPROVED" -> PaymentStatus.APPROVED
                "REJECTED" -> PaymentStatus.REJECTED
                "FREE_ACCESS" -> PaymentStatus.FREE_ACCESS
                else -> PaymentStatus.PENDING
            }
            // A missing, zero or negative approved_at is stored as null rather than 0.
            val approvedAtLong = obj.optLong("approved_at", 0L).takeIf { it > 0L }
            val notesVal = obj.optString("admin_notes", "")
            val stTypeStr = obj.optString("student_type", "ONLINE").uppercase()
            val stType = if (stTypeStr == "PHYSICAL") StudentType.PHYSICAL else StudentType.ONLINE
            val methodStr = obj.optString("payment_method", "BANK_SLIP_UPLOAD").uppercase()
            // valueOf throws on any name that is not a PaymentMethod constant, so an unknown
            // method falls back to BANK_SLIP_UPLOAD instead of failing the whole sync.
            val methodEnum = try {
                PaymentMethod.valueOf(methodStr)
            } catch (e: Exception) {
                PaymentMethod.BANK_SLIP_UPLOAD
            }

            val pId = obj.optInt("id", 0)
            // Unlike students and lectures, a payment without a positive id is dropped here. As a
            // result, every id in paymentList is positive.
            if (pId > 0) {
                paymentList.add(
                    PaymentRecord(
                        id = pId,
                        studentWhatsappNumber = obj.optString("student_whatsapp_number", ""),
                        studentId = obj.optString("student_id", ""),
                        studentName = obj.optString("student_name", "Student"),
                        studentType = stType,
                        grade = obj.optInt("grade", 10),
                        weekNumber = obj.optInt("week_number", 1),
                        month = obj.optString("month", "Current Month"),
                        amountLkr = obj.optDouble("amount_lkr", 2500.0),
                        paymentMethod = methodEnum,
                        slipReferenceNumber = obj.optString("slip_reference_number", "").takeIf { it.isNotEmpty() },
                        slipBankName = obj.optString("slip_bank_name", "").takeIf { it.isNotEmpty() },
                        slipImageNote = obj.optString("slip_image_note", "").takeIf { it.isNotEmpty() },
                        physicalCardNumber = obj.optString("physical_card_number", "").takeIf { it.isNotEmpty() },
                        status = statusEnum,
                        timestamp = obj.optLong("timestamp", System.currentTimeMillis()),
                        approvedAt = approvedAtLong,
                        adminNotes = notesVal.takeIf { it.isNotEmpty() }
                    )
                )
            }
        }
        // A non-empty payment list that differs from the stored one prunes unlisted ids and then
        // inserts each record one at a time.
        if (paymentList.isNotEmpty()) {
            val currentPayments = paymentDao.getPaymentsList()
            if (currentPayments != paymentList) {
                // Because of the id check above, this filter keeps every id, so the prune always
                // runs when the lists differ.
                val paymentRemoteIds = paymentList.map { it.id }.filter { it > 0 }
                if (paymentRemoteIds.isNotEmpty()) {
                    paymentDao.deletePaymentsNotIn(paymentRemoteIds)
                }
                for (payment in paymentList) {
                    paymentDao.insertPayment(payment)
                }
            }
        }

        // The counts are the parsed list sizes, which are reported even when a table matched and
        // nothing was written.
        Log.i("eScience_Sync", "Sync complete: ${studentList.size} students, ${lectureList.size} lectures, ${paymentList.size} payments synced from MySQL.")
        return SyncResult.Success(
            studentsCount = studentList.size,
            lecturesCount = lectureList.size,
            paymentsCount = paymentList.size
        )
    } catch (e: CancellationException) {
        // A cancelled caller's scope ends the sync; the cancellation goes on to the caller.
        throw e
    } catch (e: Exception) {
        // This catches network, timeout, parse and DAO failures alike. Tables already written in
        // earlier steps stay written, since the steps are not rolled back together.
        Log.w("eScience_Sync", "Background sync failed: ${e.message}")
        return SyncResult.Error(e.message ?: "Network error during sync")
    } finally {
        // This runs on every path that claimed the flag, including each early Error return. It
        // releases the connection and then reopens the flag for the next sync.
        conn?.disconnect()
        isSyncInProgress.set(false)
    }
}
