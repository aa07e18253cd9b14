package com.example.data.network

import android.util.Log
import com.example.data.local.LectureDao
import com.example.data.local.PaymentDao
import com.example.data.local.StudentDao
import com.example.data.model.Lecture
import com.example.data.model.PaymentRecord
import com.example.data.model.PaymentStatus
import com.example.data.model.Student
import com.example.data.model.StudentEvaluationItem
import com.example.data.model.StudentEvaluationSummary
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object SyncManager {
    private const val TAG = "eScience_Sync"
    private val isSyncInProgress = AtomicBoolean(false)

    /**
     * Performs a full, bidirectional, smart keyed-merge synchronization with the cloud database.
     * Implements full two-way Push & Pull using student_id and lecture_id as stable global keys to protect Room local auto-increments.
     */
    suspend fun syncWithServer(
        studentDao: StudentDao,
        lectureDao: LectureDao,
        paymentDao: PaymentDao
    ): SyncResult = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) {
            Log.w(TAG, "Offline-Only Mode: eScience cloud credentials unconfigured. Running local cache.")
            return@withContext SyncResult(
                success = true,
                message = "Working in secure offline mode. Cloud Sync will activate when the local API server endpoints are deployed.",
                isConfigured = false
            )
        }

        if (!isSyncInProgress.compareAndSet(false, true)) {
            Log.w(TAG, "Sync is already currently in progress. Skipping concurrent duplicate run.")
            return@withContext SyncResult(
                success = true,
                message = "Sync in progress",
                isConfigured = true
            )
        }

        var connection: HttpURLConnection? = null
        try {
            // ==========================================
            // 1. PULL Phase
            // ==========================================
            val urlString = AppConfig.BASE_URL + AppConfig.STUDENTS_ENDPOINT + "?action=fetch"
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Accept", "application/json")
            }

            val responseCode = connection.responseCode
            if (responseCode in 200..299) {
                val responseString = connection.inputStream.bufferedReader().use { it.readText() }
                val jsonResponse = JSONObject(responseString)
                
                if (jsonResponse.optString("status") == "success") {
                    // Persist + notify about assigned tests (if any)
                    if (jsonResponse.has("assigned_tests")) {
                        val arr = jsonResponse.optJSONArray("assigned_tests")
                        val ids = ArrayList<Int>()
                        val details = ArrayList<String>()
                        if (arr != null) {
                            for (i in 0 until arr.length()) {
                                val obj = arr.optJSONObject(i)
                                val id = obj?.optInt("id") ?: continue
                                val title = obj.optString("title", "Test")
                                val subject = obj.optString("subject", "")
                                ids.add(id)
                                details.add("$subject: $title")
                            }
                        }
                        TestNotificationStore.saveNotified(ids)
                        if (details.isNotEmpty()) {
                            val newlyNotified = TestNotificationStore.markNotified(details)
                            val notifyList = if (newlyNotified.isNotEmpty()) newlyNotified else details
                            if (notifyList.isNotEmpty()) {
                                val msg = if (notifyList.size == 1) {
                                    "New test assigned: ${notifyList.first()}"
                                } else {
                                    "New tests assigned: ${notifyList.size}"
                                }
                                NotificationHelper.showTestAssignedNotification(
                                    AppContext.getAppContext(),
                                    msg
                                )
                            }
                        }
                    }
                    // ---------- Phase 1: PULL & SMART MERGE (Lectures) ----------
                    if (jsonResponse.has("lectures")) {
                        val lecturesJsonArray = jsonResponse.getJSONArray("lectures")
                        val currentLocalLectures = lectureDao.getAllLecturesSnapshot()
                        
                        val localLectureMap = currentLocalLectures.associateBy { it.id }

                        // Check for removed or updated lectures to handle physical deletions in Room
                        val idsFromServer = mutableListOf<Int>()
                        for (i in 0 until lecturesJsonArray.length()) {
                            val obj = lecturesJsonArray.getJSONObject(i)
                            idsFromServer.add(obj.getInt("lecture_id"))
                        }

                        // Wipe local lectures that are no longer present on the server
                        currentLocalLectures.forEach { localLec ->
                            if (localLec.id !in idsFromServer) {
                                lectureDao.deleteLectureById(localLec.id)
                            }
                        }

                        // Merge or add server lectures locally
                        for (i in 0 until lecturesJsonArray.length()) {
                            val lecObj = lecturesJsonArray.getJSONObject(i)
                            val serverLecId = lecObj.getInt("lecture_id")
                            val localLecExists = localLectureMap.containsKey(serverLecId)

                            val newOrUpdatedLecture = Lecture(
                                id = serverLecId,
                                title = lecObj.getString("title"),
                                subject = lecObj.getString("subject"),
                                youtubeVideoId = extractCleanYoutubeId(lecObj.getString("youtube_video_id")),
                                description = lecObj.getString("description"),
                                teacherName = lecObj.getString("teacher_name"),
                                uploadDate = lecObj.getString("upload_date"),
                                isFeatured = false
                            )

                            if (localLecExists) {
                                lectureDao.updateLecture(newOrUpdatedLecture)
                            } else {
                                lectureDao.insertLecture(newOrUpdatedLecture)
                            }
                        }

                        // Set first active lecture as featured
                        lectureDao.clearAllFeatured()
                        val freshLectures = lectureDao.getAllLecturesSnapshot()
                        if (freshLectures.isNotEmpty()) {
                            var foundFeatured = false
                            // Look for schedule highlights in descriptions or just fallback
                            freshLectures.forEach { l ->
                                if (!foundFeatured && (l.description.contains("⭐ Featured 24h") || 
                                    l.title.contains("History Special") || l.title.contains("Chemistry"))) {
                                    lectureDao.setFeatured(l.id)
                                    foundFeatured = true
                                }
                            }
                            if (!foundFeatured) {
                                lectureDao.setFeatured(freshLectures[0].id)
                            }
                        }
                    }

                    // ---------- Phase 1: PULL & SMART MERGE (Payments) ----------
                    if (jsonResponse.has("payments")) {
                        val paymentsJsonArray = jsonResponse.getJSONArray("payments")
                        val currentLocalPayments = paymentDao.getAllPaymentsSnapshot()
                        val localPaymentMap = currentLocalPayments.associateBy { it.paymentId }

                        val idsFromServer = mutableListOf<Int>()
                        for (i in 0 until paymentsJsonArray.length()) {
                            val obj = paymentsJsonArray.getJSONObject(i)
                            idsFromServer.add(obj.getInt("payment_id"))
                        }

                        // Wipe local payments that no longer exist on the server for this user
                        currentLocalPayments.forEach { localPay ->
                            if (localPay.paymentId !in idsFromServer) {
                                paymentDao.deletePaymentById(localPay.paymentId)
                            }
                        }

                        // Merge or insert server payments
                        for (i in 0 until paymentsJsonArray.length()) {
                            val pObj = paymentsJsonArray.getJSONObject(i)
                            val serverPid = pObj.getInt("payment_id")

                            val newPayment = PaymentRecord(
                                paymentId = serverPid,
                                studentId = pObj.getString("student_id"),
                                monthYear = pObj.getString("month"),
                                amountLkr = pObj.getDouble("amount"),
                                paymentDate = pObj.getString("date"),
                                status = PaymentStatusEnumFromCode(pObj.getString("status")),
                                method = pObj.getString("method"),
                                slipReference = pObj.getString("slip_reference"),
                                adminNote = pObj.getString("admin_note")
                            )

                            if (localPaymentMap.containsKey(serverPid)) {
                                paymentDao.updatePayment(newPayment)
                            } else {
                                paymentDao.upsertPayment(newPayment)
                            }
                        }
                    }

                    // ==========================================
                    // 2. PUSH Unsynced Local Changes (Created Offline)
                    // ==========================================
                    // 2a. PUSH Unsynced/Isoltated local lecture items
                    val unsyncedLectures = lectureDao.getUnsyncedLectures()
                    for (lec in unsyncedLectures) {
                        pushNewLecture(lec)
                    }

                    // 2b. PUSH Unsynced/Isolated local payment items
                    val unsyncedPayments = paymentDao.getUnsyncedPayments()
                    for (pay in unsyncedPayments) {
                        pushPayment(pay)
                    }
                }
                SyncResult(success = true, message = "Cloud synchronization successful. Rankings and registries updated.", isConfigured = true)
            } else {
                SyncResult(success = false, message = "Cloud synchronization error (HTTP Code $responseCode)", isConfigured = true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error during syncWithServer: ${e.message}", e)
            SyncResult(success = false, message = "Sync failed due to network or config error: ${e.message}", isConfigured = true)
        } finally {
            isSyncInProgress.set(false)
            connection?.disconnect()
        }
    }

    private fun PaymentStatusEnumFromCode(code: String): PaymentStatus {
        return when (code.lowercase()) {
            "paid" -> PaymentStatus.PAID
            "late" -> PaymentStatus.LATE
            "pending", "pending verification" -> PaymentStatus.PENDING
            "rejected" -> PaymentStatus.REJECTED
            else -> PaymentStatus.UNPAID
        }
    }

    /**
     * Push newly created offline local lecture to cloud server
     */
    suspend fun pushNewLecture(lecture: Lecture): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured() || !lecture.isOffline) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.LECTURES_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "create")
                put("title", lecture.title)
                put("subject", lecture.subject)
                put("youtube_video_id", extractCleanYoutubeId(lecture.youtubeVideoId))
                put("description", lecture.description)
                put("teacher_name", lecture.teacherName)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            if (responseCode in 200..299) {
                Log.d(TAG, "Isolated offline lecture submitted successfully: ${lecture.title}")
                return@withContext true
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push lecture: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Update an existing lecture on the remote server
     */
    suspend fun pushUpdateLecture(lecture: Lecture): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.LECTURES_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "update")
                put("id", lecture.id)
                put("title", lecture.title)
                put("subject", lecture.subject)
                put("youtube_video_id", extractCleanYoutubeId(lecture.youtubeVideoId))
                put("description", lecture.description)
                put("teacher_name", lecture.teacherName)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push lecture update: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Delete a lecture on the remote server
     */
    suspend fun pushDeleteLecture(lectureId: Int): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.LECTURES_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "delete")
                put("id", lectureId)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push lecture delete: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Register new or update existing student record in MySQL
     */
    suspend fun pushRegisterStudent(student: Student): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.STUDENTS_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "register_or_update")
                put("student_id", student.studentId)
                put("name", student.name)
                put("grade", student.grade)
                put("phone_number", student.phoneNumber)
                put("school_name", student.schoolName)
                put("physical_card_id", student.physicalCardId)
                put("device_id", student.deviceId)
                put("device_model", student.deviceModel)
                put("student_type", if (student.isOnline) "online" else "physical")
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push registration/update: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Update student grade in MySQL (Admin only)
     */
    suspend fun pushUpdateStudentGrade(studentId: String, newGrade: Int): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.STUDENTS_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "update_grade")
                put("student_id", studentId)
                put("grade", newGrade)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push grade update: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Delete student from MySQL database (Admin only)
     */
    suspend fun pushDeleteStudent(studentId: String): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.STUDENTS_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "delete")
                put("student_id", studentId)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push student delete: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Admin control of direct payment approval or rejection
     */
    suspend fun pushUpdatePaymentStatus(paymentId: Int, status: PaymentStatus, notes: String? = null): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.PAYMENTS_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "update_status")
                put("payment_id", paymentId)
                // Map to SQL valid values (paid/unpaid)
                val cloudStatus = if (status == PaymentStatus.PAID) "paid" else "unpaid"
                put("status", cloudStatus)
                if (notes != null) put("admin_notes", notes)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push payment update: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Approves a physical class payment for one card or student ID and month
     * through the server's bulk_physical_approve action.
     */
    suspend fun pushBulkPhysicalPayment(cardOrStudentId: String, month: String, amount: Double): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured() || cardOrStudentId.isBlank()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + "payments.php")
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                setRequestProperty("Accept", "application/json")
                doOutput = true
                doInput = true
            }

            val payload = JSONObject().apply {
                put("action", "bulk_physical_approve")
                put("student_ids", org.json.JSONArray().apply {
                    put(cardOrStudentId.trim())
                })
                put("month", month.trim())
                put("amount_lkr", amount)
                put("admin_notes", "Approved via Mobile App at physical class desk")
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "pushBulkPhysicalPayment failed: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Online student payment slip submittal
     */
    suspend fun pushPayment(record: PaymentRecord): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured() || !record.isOffline) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.PAYMENTS_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "submit")
                put("student_id", record.studentId)
                put("month", record.monthYear)
                put("amount", record.amountLkr)
                put("payment_method", record.method)
                put("slip_reference", record.slipReference)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            if (responseCode in 200..299) {
                Log.d(TAG, "Offline slip safely uploaded to cloud: ${record.paymentId}")
                return@withContext true
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to publish payment slip: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Extracts a pure YouTube ID from full YouTube link strings, or returns the trimmed input
     * if no known link pattern is found.
     */
    internal fun extractCleanYoutubeId(input: String): String {
        val s = input.trim()

        // 1. If standard YouTube link containing "v="
        if (s.contains("v=")) {
            return s.substringAfter("v=").substringBefore("&")
        }
        // 2. If shortened youtu.be link
        if (s.contains("youtu.be/")) {
            return s.substringAfter("youtu.be/").substringBefore("?").substringBefore("&")
        }
        // 3. If YouTube Live stream link
        if (s.contains("live/")) {
            return s.substringAfter("live/").substringBefore("?").substringBefore("&")
        }
        // 4. If embedded link
        if (s.contains("embed/")) {
            return s.substringAfter("embed/").substringBefore("?").substringBefore("&")
        }
        // 5. If YouTube Shorts link
        if (s.contains("shorts/")) {
            return s.substringAfter("shorts/").substringBefore("?").substringBefore("&")
        }

        // Fallback: treat the trimmed input as an ID
        return s
    }

    /**
     * Verifies student credentials and device locks on the cloud server.
     * Used during login for online students.
     */
    suspend fun verifyStudentLoginWithServer(
        identifier: String,
        deviceId: String,
        deviceModel: String,
        studentType: String
    ): RemoteLoginResult = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured() || identifier.isBlank() || deviceId.isBlank()) {
            return@withContext RemoteLoginResult(
                success = false,
                message = "Cloud credentials unconfigured. Only local login active."
            )
        }

        var connection: HttpURLConnection? = null
        try {
            val urlString = AppConfig.BASE_URL + AppConfig.STUDENTS_ENDPOINT
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = 4000
                readTimeout = 5000
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "verify_login")
                put("identifier", identifier.trim())
                put("device_id", deviceId)
                put("device_model", deviceModel)
                put("student_type", studentType)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            val responseStream = if (responseCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }

            val responseString = responseStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""

            if (responseCode == 200 && responseString.isNotBlank()) {
                val jsonResponse = JSONObject(responseString)
                val status = jsonResponse.optString("status", "")
                
                if (status == "success") {
                    val studentObj = jsonResponse.optJSONObject("student")
                    if (studentObj != null) {
                        val remoteStudent = Student(
                            studentId = studentObj.getString("student_id"),
                            name = studentObj.getString("name"),
                            grade = studentObj.getInt("grade"),
                            phoneNumber = studentObj.optString("phone_number", null),
                            deviceId = deviceId,
                            deviceModel = deviceModel,
                            guardianPhone = studentObj.optString("guardian_phone", null),
                            district = studentObj.optString("district", null),
                            province = studentObj.optString("province", null),
                            isOnline = studentType == "online",
                            physicalCardId = studentObj.optString("physical_card_id", identifier.trim())
                        )
                        
                        return@withContext RemoteLoginResult(
                            success = true,
                            student = remoteStudent,
                            message = jsonResponse.optString("message", "Welcome to The eScience Class!"),
                            isPaid = jsonResponse.optBoolean("paid", false)
                        )
                    }
                } else if (status == "registence_pending") {
                    val studentObj = jsonResponse.optJSONObject("student")
                    if (studentObj != null) {
                        val user = Student(
                            studentId = studentObj.getString("student_id"),
                            name = studentObj.getString("name"),
                            grade = studentObj.getInt("grade"),
                            phoneNumber = studentObj.optString("phone_number", null),
                            isPhoneVerified = studentObj.optInt("phone_number_verified", 0) == 1,
                            deviceId = deviceId,
                            deviceModel = deviceModel,
                            guardianPhone = studentObj.optString("guardian_phone", null),
                            district = studentObj.optString("district", null),
                            province = studentObj.optString("province", null),
                            isOnline = studentType == "online",
                            physicalCardId = studentObj.optString("physical_card_id", identifier.trim())
                        )
                        return@withContext RemoteLoginResult(
                            success = true,
                            registrationPending = true,
                            message = jsonResponse.optString("message", "Pending admin approval..."),
                            student = user
                        )
                    } else {
                        return@withContext RemoteLoginResult(
                            success = true,
                            registrationPending = true,
                            message = jsonResponse.optString("message", "Pending admin approval...")
                        )
                    }
                } else if (status == "pending_verification" || status == "otp_verified") {
                    val studentObj = jsonResponse.optJSONObject("student")
                    if (studentObj != null) {
                        val pendingUser = Student(
                            studentId = studentObj.getString("student_id"),
                            name = studentObj.getString("name"),
                            grade = studentObj.getInt("grade"),
                            phoneNumber = studentObj.optString("phone_number", null),
                            deviceId = deviceId,
                            deviceModel = deviceModel,
                            guardianPhone = studentObj.optString("guardian_phone", null),
                            district = studentObj.optString("district", null),
                            province = studentObj.optString("province", null),
                            isOnline = studentType == "online",
                            physicalCardId = studentObj.optString("physical_card_id", identifier.trim())
                        )
                        return@withContext RemoteLoginResult(
                            success = false,
                            pendingApproval = true,
                            message = jsonResponse.optString("message", "Pending admin approval..."),
                            student = pendingUser
                        )
                    } else {
                        return@withContext RemoteLoginResult(
                            success = false,
                            pendingApproval = true,
                            message = jsonResponse.optString("message", "Pending admin approval...")
                        )
                    }
                } else {
                    return@withContext RemoteLoginResult(
                        success = false,
                        message = jsonResponse.optString("message", "Verification failed.")
                    )
                }
            }

            RemoteLoginResult(
                success = false,
                message = "Server returned an unexpected response errcode $responseCode"
            )
        } catch (e: Exception) {
            Log.w(TAG, "verifyStudentLoginWithServer failed: ${e.message}")
            RemoteLoginResult(
                success = false,
                message = "Connection error: ${e.message}"
            )
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Fetches all evaluation marks for a student + summary from evaluations.php.
     */
    suspend fun fetchStudentEvaluations(studentId: String): Pair<List<StudentEvaluationItem>, StudentEvaluationSummary?> =
        withContext(Dispatchers.IO) {
            if (!AppConfig.isConfigured() || studentId.isBlank()) {
                return@withContext Pair(emptyList(), null)
            }

            var connection: HttpURLConnection? = null
            try {
                val cleanId = studentId.trim()
                val encoded = java.net.URLEncoder.encode(cleanId, "UTF-8")
                val cacheBust = System.currentTimeMillis()
                val url = URL(AppConfig.BASE_URL + "evaluations.php?student_id=$encoded&t=$cacheBust")
                connection = url.openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    connectTimeout = 4000
                    readTimeout = 5000
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("User-Agent", "eScience-Android-App/1.0.4")
                }

                val code = connection.responseCode
                val stream = if (code in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }
                val responseText = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""

                if (code != 200 || responseText.isBlank()) {
                    return@withContext Pair(emptyList(), null)
                }

                val json = JSONObject(responseText)
                if (json.optString("status") != "success") {
                    return@withContext Pair(emptyList(), null)
                }

                var summary: StudentEvaluationSummary? = null
                val sObj = json.optJSONObject("summary")
                if (sObj != null) {
                    summary = StudentEvaluationSummary(
                        totalTests = sObj.optInt("total_tests", 0),
                        overallAverage = sObj.optDouble("overall_average", 0.0),
                        highestPercentage = sObj.optDouble("highest_percentage", 0.0),
                        lowestPercentage = sObj.optDouble("lowest_percentage", 0.0),
                        overallGrade = sObj.optString("overall_grade", "S")
                    )
                }

                val dataArr = json.optJSONArray("data") ?: org.json.JSONArray()
                val items = ArrayList<StudentEvaluationItem>()
                for (i in 0 until dataArr.length()) {
                    val o = dataArr.getJSONObject(i)
                    items.add(
                        StudentEvaluationItem(
                            markId = o.optInt("mark_id", 0),
                            evalId = o.optInt("evaluation_id", 0),
                            title = o.optString("title", "Test"),
                            testNumber = o.optInt("grade", 10),
                            subject = o.optString("subject", "Science"),
                            date = o.optString("test_date", ""),
                            marks = o.optDouble("marks", 0.0),
                            maxMarks = o.optDouble("max_marks", 100.0),
                            percentage = o.optDouble("percentage", 0.0),
                            gradeLetter = o.optString("grade_letter", "S"),
                            remarks = o.optString("description", ""),
                            classAverage = o.optDouble("class_average", 0.0),
                            classHighest = o.optDouble("class_highest", 0.0),
                            classStudentsCount = o.optInt("total_students_tested", 0),
                            rank = o.optInt("class_rank", 1)
                        )
                    )
                }

                Pair(items, summary)
            } catch (e: Exception) {
                Log.w(TAG, "fetchStudentEvaluations failed: ${e.message}")
                Pair(emptyList(), null)
            } finally {
                connection?.disconnect()
            }
        }
}
