/*
 * Connects the local student, lecture and payment DAOs to the remote server. Reads come straight
 * from DAO flows or queries. Most writes update the local table first, then push the change inside
 * a try block that discards failures, so the local result stands even when the push fails. Student
 * login tries server verification when a device id is supplied, falls back to local lookups, runs
 * a full sync when a record is missing or not whitelisted, then binds or checks the device
 * locally. Playback access weighs grade, week number and approved payment records to issue or
 * refuse a session token.
 */
package com.example.data.repository

import com.example.data.local.LectureDao
import com.example.data.local.PaymentDao
import com.example.data.local.StudentDao
import com.example.data.model.Lecture
import com.example.data.model.PaymentMethod
import com.example.data.model.PaymentRecord
import com.example.data.model.PaymentStatus
import com.example.data.model.Student
import com.example.data.model.StudentEvaluationItem
import com.example.data.model.StudentEvaluationSummary
import com.example.data.model.StudentType
import com.example.data.model.VideoSessionToken
import com.example.data.network.RemoteLoginResult
import com.example.data.network.SyncManager
import com.example.data.network.SyncResult
import com.example.data.network.pushDeleteLecture
import com.example.data.network.pushDeleteStudent
import com.example.data.network.pushNewLecture
import com.example.data.network.pushPayment
import com.example.data.network.pushRegisterStudent
import com.example.data.network.pushUpdateLecture
import com.example.data.network.pushUpdatePaymentStatus
import com.example.data.network.pushUpdateStudentGrade
import com.example.data.network.verifyStudentLoginWithServer
import kotlinx.coroutines.flow.Flow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Holds no mutable state of its own beyond the three DAOs. Server traffic goes through top-level
 * push and verify functions and the SyncManager object.
 */
class ScienceRepository(
    private val studentDao: StudentDao,
    private val lectureDao: LectureDao,
    private val paymentDao: PaymentDao
) {
    /**
     * Each flow is the DAO's flow held as-is, captured once at construction. Collectors see
     * whatever the DAO emits, with no filtering added here.
     */
    val allStudents: Flow<List<Student>> = studentDao.getAllStudents()
    val allLectures: Flow<List<Lecture>> = lectureDao.getAllLectures()
    val allLiveLectures: Flow<List<Lecture>> = lectureDao.getAllLiveLectures()
    val allPayments: Flow<List<PaymentRecord>> = paymentDao.getAllPayments()

    fun getLiveLecturesForGrade(grade: Int): Flow<List<Lecture>> = lectureDao.getLiveLecturesForGrade(grade)

    /**
     * "All" is a sentinel compared case-sensitively. Exactly "All" selects the grade-only query,
     * and any other string, including "all", is passed to the DAO as a class type.
     */
    fun getLecturesForGrade(grade: Int, classType: String = "All"): Flow<List<Lecture>> {
        return if (classType == "All") {
            lectureDao.getLecturesByGrade(grade)
        } else {
            lectureDao.getLecturesByGradeAndType(grade, classType)
        }
    }

    fun getPaymentsForStudent(whatsapp: String, studentId: String = ""): Flow<List<PaymentRecord>> = paymentDao.getPaymentsForStudent(whatsapp, studentId)

    /**
     * Builds variations of a Sri Lankan phone number
     * (e.g. 0712345678, 712345678, +94712345678, 94712345678)
     * so a lookup matches however the number was stored.
     */
    fun getPhoneCandidates(input: String): List<String> {
        // trimmed keeps a leading "+" and any other non-digit characters except spaces and dashes,
        // while stripped is built from the raw input and keeps digits only. For "+94 71-234 5678",
        // trimmed is "+94712345678" and stripped is "94712345678".
        val trimmed = input.trim().replace(" ", "").replace("-", "")
        val stripped = input.filter { it.isDigit() }
        
        // The set drops duplicates and keeps insertion order, so trimmed and stripped come first.
        // That order sets lookup priority in getStudentByWhatsapp.
        val candidates = mutableSetOf<String>()
        if (trimmed.isNotEmpty()) {
            candidates.add(trimmed)
        }
        if (stripped.isNotEmpty()) {
            candidates.add(stripped)
        }
        
        // Sri Lankan cellular format standardizer:
        if (stripped.length == 10 && stripped.startsWith("0")) {
            val withoutZero = stripped.substring(1)
            candidates.add("0" + withoutZero)
            candidates.add(withoutZero)
            candidates.add("+94" + withoutZero)
            candidates.add("94" + withoutZero)
        } else if (stripped.length == 9 && stripped.startsWith("7")) {
            candidates.add("0" + stripped)
            candidates.add(stripped)
            candidates.add("+94" + stripped)
            candidates.add("94" + stripped)
        } else if (stripped.length == 11 && stripped.startsWith("94")) {
            val withoutCode = stripped.substring(2)
            candidates.add("0" + withoutCode)
            candidates.add(withoutCode)
            candidates.add("+" + stripped)
            candidates.add(stripped)
        }
        
        return candidates.toList()
    }

    /**
     * For each candidate, in order, the WhatsApp column is tried before the student ID column, and
     * the first hit wins. A four-digit ID such as "1234" produces the single candidate "1234", so
     * IDs resolve here too. Empty input yields no candidates and returns null.
     */
    suspend fun getStudentByWhatsapp(whatsapp: String): Student? {
        val candidates = getPhoneCandidates(whatsapp)
        for (c in candidates) {
            var student = studentDao.getStudentByWhatsapp(c)
            if (student != null) return student
            
            student = studentDao.getStudentByStudentId(c)
            if (student != null) return student
        }
        return null
    }

    // Physical student login by Student ID or physical card number
    suspend fun loginPhysicalStudent(studentIdInput: String, deviceId: String = "", deviceModel: String = ""): StudentLoginResult {
        // Only digits survive, so "ID-00123" becomes "00123" with its leading zeros kept. Input
        // with no digits ends at the error below without touching the server or the database.
        val cleanId = studentIdInput.filter { it.isDigit() }.trim()
        if (cleanId.isEmpty()) {
            return StudentLoginResult.Error("Please enter your Student ID number (ඉලක්කම් පමණක් ඇතුළත් කරන්න).")
        }

        // 1. Try server verification with device lock when a device id is known
        if (deviceId.isNotEmpty()) {
            val cloudRes = verifyStudentLoginWithServer(cleanId, deviceId, deviceModel, "PHYSICAL")
            // Every remote outcome except Offline ends the login here. A successful student is
            // cached locally with insertStudent before returning, and PendingApproval and
            // NotRegistered both map to NotWhitelisted.
            when (cloudRes) {
                is RemoteLoginResult.Success -> {
                    studentDao.insertStudent(cloudRes.student)
                    return StudentLoginResult.Success(cloudRes.student)
                }
                is RemoteLoginResult.DeviceLocked -> {
                    return StudentLoginResult.DeviceLocked(
                        message = cloudRes.message,
                        boundDevice = cloudRes.boundDevice,
                        studentName = cloudRes.studentName,
                        studentId = cloudRes.studentId,
                        phone = cloudRes.phone,
                        helpWhatsapp = cloudRes.helpWhatsapp,
                        helpText = cloudRes.helpText
                    )
                }
                is RemoteLoginResult.PendingApproval -> {
                    return StudentLoginResult.NotWhitelisted(cloudRes.message)
                }
                is RemoteLoginResult.NotRegistered -> {
                    return StudentLoginResult.NotWhitelisted(cloudRes.message)
                }
                is RemoteLoginResult.Error -> {
                    return StudentLoginResult.Error(cloudRes.message)
                }
                is RemoteLoginResult.Offline -> {
                    // Fall through to local database verification as an offline fallback
                }
            }
        }

        // 2. Local Database Fallback Verification
        // Cross-verify both by student ID or physical card number
        var student = studentDao.getStudentByStudentId(cleanId) ?: studentDao.getStudentByCard(cleanId)
        
        // Sync with the server if the record is missing or not whitelisted locally
        if (student == null || !student.isWhitelisted) {
            // A sync runs only for a missing or non-whitelisted record. If syncWithRemoteServer
            // throws, the re-read is skipped and student keeps its pre-sync value; otherwise it is
            // replaced by the post-sync lookup, which may still be null.
            try {
                syncWithRemoteServer()
                // Double-check local database after sync
                student = studentDao.getStudentByStudentId(cleanId) ?: studentDao.getStudentByCard(cleanId)
            } catch (e: Exception) {
                // Ignore sync exceptions in offline mode
            }
        }

        // Missing is checked before not-whitelisted, so a null record never reaches the whitelist
        // check or the device lock.
        if (student == null) {
            return StudentLoginResult.NotWhitelisted("Student ID #$cleanId has not been registered by Admin yet. Please contact WhatsApp/Hotline: 070 000 0000 to register.")
        }
        if (!student.isWhitelisted) {
            return StudentLoginResult.NotWhitelisted("Student ID #$cleanId (${student.fullName}) is pending Admin activation. Please contact 070 000 0000.")
        }

        // --- Device Lock Check (Local Cache bounds) ---
        if (deviceId.isNotEmpty()) {
            // A record with a null or empty deviceId is bound to this device and saved with
            // updateStudent. A matching deviceId falls through to success, and a different one is
            // refused. The binding stays local, because no push happens in this method.
            if (student.deviceId.isNullOrEmpty()) {
                // No device bound yet: bind this one.
                val updatedStudent = student.copy(
                    deviceId = deviceId,
                    deviceModel = deviceModel,
                    deviceBoundAt = "Bound on Mobile App"
                )
                studentDao.updateStudent(updatedStudent)
                return StudentLoginResult.Success(updatedStudent)
            } else if (student.deviceId != deviceId) {
                // Device mismatch: refuse login.
                val boundDeviceName = student.deviceModel ?: "Registered Device"
                // Prefilled message the student can send to the help contact to request a device
                // change. It includes the newly reported deviceModel, not the bound one.
                val helpText = "Hello Sir, I need to change my registered device for eScience LMS.\n\n" +
                        "👤 Name: ${student.fullName}\n" +
                        "🆔 ID: ${student.studentId}\n" +
                        "📱 Phone: ${student.whatsappNumber}\n" +
                        "📱 New Device: $deviceModel"

                // Built from the cached record when the server could not be reached, mirroring the
                // fields the server's DeviceLocked result carries.
                return StudentLoginResult.DeviceLocked(
                    message = "මෙම ගිණුම දැනටමත් වෙනත් Device එකකට Lock කර ඇත ($boundDeviceName). ආරක්ෂිත හේතු මත වෙනත් Device එකකින් Login විය නොහැක.",
                    boundDevice = boundDeviceName,
                    studentName = student.fullName,
                    studentId = student.studentId,
                    phone = student.whatsappNumber,
                    helpWhatsapp = "94700000000",
                    helpText = helpText
                )
            }
        }
        
        return StudentLoginResult.Success(student)
    }

    // Online student login using WhatsApp number or short Student ID
    suspend fun loginOnlineStudent(identifier: String, deviceId: String = "", deviceModel: String = ""): StudentLoginResult {
        // Unlike physical login, non-digit characters such as "+" are kept, because the value may
        // be a phone number that getPhoneCandidates normalises later.
        val cleanId = identifier.trim().replace(" ", "").replace("-", "")
        if (cleanId.isEmpty()) {
            return StudentLoginResult.Error("Please enter your WhatsApp Number or Student ID.")
        }

        // 1. Try server verification with device lock when a device id is known
        if (deviceId.isNotEmpty()) {
            // The same remote handling as physical login, differing only in the "ONLINE" mode
            // argument. Only Offline falls through to the local lookup.
            val cloudRes = verifyStudentLoginWithServer(cleanId, deviceId, deviceModel, "ONLINE")
            when (cloudRes) {
                is RemoteLoginResult.Success -> {
                    studentDao.insertStudent(cloudRes.student)
                    return StudentLoginResult.Success(cloudRes.student)
                }
                is RemoteLoginResult.DeviceLocked -> {
                    return StudentLoginResult.DeviceLocked(
                        message = cloudRes.message,
                        boundDevice = cloudRes.boundDevice,
                        studentName = cloudRes.studentName,
                        studentId = cloudRes.studentId,
                        phone = cloudRes.phone,
                        helpWhatsapp = cloudRes.helpWhatsapp,
                        helpText = cloudRes.helpText
                    )
                }
                is RemoteLoginResult.PendingApproval -> {
                    return StudentLoginResult.NotWhitelisted(cloudRes.message)
                }
                is RemoteLoginResult.NotRegistered -> {
                    return StudentLoginResult.NotWhitelisted(cloudRes.message)
                }
                is RemoteLoginResult.Error -> {
                    return StudentLoginResult.Error(cloudRes.message)
                }
                is RemoteLoginResult.Offline -> {
                    // Fall back to local DB
                }
            }
        }

        // Determine query: WhatsApp number vs Student ID (all digits, at most 6)
        val isShortId = cleanId.all { it.isDigit() } && cleanId.length <= 6
        
        // The order depends on isShortId: "1234" tries the student ID column first, and
        // "0712345678" (ten digits) tries phone candidates first. getStudentByWhatsapp also checks
        // the student ID column for each candidate, so both branches can match IDs.
        var student: Student? = if (isShortId) {
            studentDao.getStudentByStudentId(cleanId) ?: getStudentByWhatsapp(cleanId)
        } else {
            getStudentByWhatsapp(cleanId) ?: studentDao.getStudentByStudentId(cleanId)
        }

        // Sync with the server if the record is missing or not whitelisted locally
        if (student == null || !student.isWhitelisted) {
            // The retry after sync repeats the same lookup order. Sync failures leave the earlier
            // lookup result in place.
            try {
                syncWithRemoteServer()
                student = if (isShortId) {
                    studentDao.getStudentByStudentId(cleanId) ?: getStudentByWhatsapp(cleanId)
                } else {
                    getStudentByWhatsapp(cleanId) ?: studentDao.getStudentByStudentId(cleanId)
                }
            } catch (e: Exception) {
                // Ignore errors
            }
        }

        // The error text echoes the cleaned identifier, so "071 234-5678" appears as "0712345678".
        if (student == null) {
            return StudentLoginResult.NotWhitelisted("Identifier '$cleanId' is not registered by Admin. Please contact WhatsApp/Hotline: 070 000 0000 to enroll.")
        }
        if (!student.isWhitelisted) {
            return StudentLoginResult.NotWhitelisted("Access pending Admin approval for '$cleanId'. Please contact WhatsApp/Hotline: 070 000 0000.")
        }

        // --- Device Lock Check (Local Cache bounds) ---
        if (deviceId.isNotEmpty()) {
            // The same local device binding as physical login: bind when none is stored, refuse on
            // a mismatch, and succeed on an exact match.
            if (student.deviceId.isNullOrEmpty()) {
                // No device bound yet: bind this one.
                val updatedStudent = student.copy(
                    deviceId = deviceId,
                    deviceModel = deviceModel,
                    deviceBoundAt = "Bound on Mobile App"
                )
                studentDao.updateStudent(updatedStudent)
                return StudentLoginResult.Success(updatedStudent)
            } else if (student.deviceId != deviceId) {
                // Device mismatch: refuse login.
                val boundDeviceName = student.deviceModel ?: "Registered Device"
                val helpText = "Hello Sir, I need to change my registered device for eScience LMS.\n\n" +
                        "👤 Name: ${student.fullName}\n" +
                        "🆔 ID: ${student.studentId}\n" +
                        "📱 Phone: ${student.whatsappNumber}\n" +
                        "📱 New Device: $deviceModel"

                return StudentLoginResult.DeviceLocked(
                    message = "මෙම ගිණුම දැනටමත් වෙනත් Device එකකට Lock කර ඇත ($boundDeviceName). ආරක්ෂිත හේතු මත වෙනත් Device එකකින් Login විය නොහැක.",
                    boundDevice = boundDeviceName,
                    studentName = student.fullName,
                    studentId = student.studentId,
                    phone = student.whatsappNumber,
                    helpWhatsapp = "94700000000",
                    helpText = helpText
                )
            }
        }
        
        // Reached when the device matches or when no deviceId was supplied.
        return StudentLoginResult.Success(student)
    }

    /**
     * Routes login by student type.
     * Physical -> card number if given, otherwise the identifier, checked as Student ID or card number.
     * Online -> WhatsApp number or Student ID.
     */
    suspend fun loginStudent(
        whatsappNumber: String, 
        selectedType: StudentType, 
        cardNumberInput: String? = null,
        deviceId: String = "",
        deviceModel: String = ""
    ): StudentLoginResult {
        // A card value that is null or blank falls back to the identifier, so a card of "  " uses
        // whatsappNumber. A non-blank card is passed untrimmed, because loginPhysicalStudent keeps
        // digits only.
        if (selectedType == StudentType.PHYSICAL) {
            // Priority: Evaluate the card number field, or fallback to the identifier field value
            val idToTry = if (cardNumberInput != null) {
                if (cardNumberInput.isNotBlank()) cardNumberInput else whatsappNumber
            } else {
                whatsappNumber
            }
            return loginPhysicalStudent(idToTry, deviceId, deviceModel)
        } else {
            // Any type other than PHYSICAL takes the online path.
            return loginOnlineStudent(whatsappNumber, deviceId, deviceModel)
        }
    }

    // Register a new student locally and push it to the server
    suspend fun registerStudent(
        studentId: String,
        fullName: String,
        grade: Int,
        studentType: StudentType,
        whatsappNumber: String = "",
        physicalCardNumber: String? = null
    ): Result<Long> {
        // Duplicate detection uses the digit-only ID, so "00-123" and "00123" collide. A failure
        // Result is returned instead of throwing.
        val cleanId = studentId.filter { it.isDigit() }.trim()
        if (cleanId.isEmpty()) {
            return Result.failure(IllegalArgumentException("Student ID must be numbers only (ඉලක්කම් පමණි)."))
        }
        val existing = studentDao.getStudentByStudentId(cleanId)
        if (existing != null) {
            return Result.failure(IllegalArgumentException("Student ID #$cleanId is already registered to ${existing.fullName}."))
        }

        // The same space-and-dash cleaning as online login, so stored numbers match what
        // loginOnlineStudent queries.
        val cleanWhatsapp = whatsappNumber.trim().replace(" ", "").replace("-", "")
        // New students are whitelisted immediately, and the batch label is derived from grade,
        // e.g. grade 11 gives "Grade 11 Science". For PHYSICAL students, a missing card number
        // defaults to the student ID; other types get no card.
        val student = Student(
            studentId = cleanId,
            fullName = fullName.trim(),
            grade = grade,
            studentType = studentType,
            whatsappNumber = cleanWhatsapp,
            physicalCardNumber = if (studentType == StudentType.PHYSICAL) physicalCardNumber?.trim() ?: cleanId else null,
            batch = "Grade $grade Science",
            isWhitelisted = true
        )

        // The DAO's returned id becomes the success value even if the push below fails.
        val id = studentDao.insertStudent(student)

        // Push the new student to the server
        try {
            pushRegisterStudent(student)
        } catch (e: Exception) {
            // Ignore sync exceptions
        }

        return Result.success(id)
    }

    // Update a student's grade locally and on the server
    suspend fun updateStudentGrade(studentId: String, newGrade: Int) {
        // The same digit-only cleaning as registration, so the local update and the push target
        // the same ID.
        val cleanId = studentId.filter { it.isDigit() }.trim()
        studentDao.updateStudentGrade(cleanId, newGrade)
        
        try {
            pushUpdateStudentGrade(cleanId, newGrade)
        } catch (e: Exception) {
            // Ignore sync exceptions
        }
    }

    // Whitelist a new student by phone number (Admin function)
    suspend fun whitelistStudent(
        whatsappNumber: String,
        fullName: String,
        studentType: StudentType,
        physicalCardNumber: String?,
        batch: String
    ): Long {
        val cleanWhatsapp = whatsappNumber.trim().replace(" ", "").replace("-", "")
        
        // ID from the last 4 digits of the number, or a random "100xx" if there are none
        var generatedId = (cleanWhatsapp.takeLast(4).filter { it.isDigit() }).ifEmpty { "100" + (10..99).random() }
        // An ID already in use takes one more digit of the number in front, or a random digit after
        while (studentDao.getStudentByStudentId(generatedId) != null) {
            // Trace for "0712345678": the first try is "5678". If that is taken, longer is
            // "45678", then "345678", and so on. Once every digit is used, longer is no longer
            // longer, so a random digit is appended each round until the DAO finds no match.
            val longer = cleanWhatsapp.filter { it.isDigit() }.takeLast(generatedId.length + 1)
            generatedId = if (longer.length > generatedId.length) longer else generatedId + (0..9).random()
        }

        // Grade is fixed at 10 here regardless of batch. A physical student without a card number
        // gets the generated ID as the card.
        val student = Student(
            studentId = generatedId,
            fullName = fullName.trim(),
            grade = 10,
            studentType = studentType,
            whatsappNumber = cleanWhatsapp,
            physicalCardNumber = if (studentType == StudentType.PHYSICAL) physicalCardNumber?.trim() ?: generatedId else null,
            batch = batch.trim(),
            isWhitelisted = true
        )
        val id = studentDao.insertStudent(student)
        try {
            pushRegisterStudent(student)
        } catch (e: Exception) {
            // Ignore sync exceptions
        }
        // Returns the DAO row id, not generatedId. A caller needing the student ID must read it
        // back from the database.
        return id
    }

    // Online payment from student: Upload Slip Number
    suspend fun submitOnlineSlip(
        student: Student,
        weekNumber: Int,
        month: String,
        amountLkr: Double,
        referenceNumber: String,
        bankName: String,
        slipNote: String?
    ): Long {
        // Copies the student's current identity and grade into the record, so later edits to the
        // student leave the payment unchanged. The record starts PENDING, and without a slip note
        // a default note is built from the reference.
        val payment = PaymentRecord(
            studentWhatsappNumber = student.whatsappNumber,
            studentId = student.studentId,
            studentName = student.fullName,
            studentType = student.studentType,
            grade = student.grade,
            weekNumber = weekNumber,
            month = month,
            amountLkr = amountLkr,
            paymentMethod = PaymentMethod.BANK_SLIP_UPLOAD,
            slipReferenceNumber = referenceNumber.trim(),
            slipBankName = bankName.trim(),
            slipImageNote = slipNote ?: "Bank Transfer Slip Reference #$referenceNumber",
            status = PaymentStatus.PENDING,
            adminNotes = "Slip uploaded by online student. Awaiting admin review."
        )
        val id = paymentDao.insertPayment(payment)

        // Push the payment to the server
        try {
            // The pushed copy carries the local id, narrowed from Long with toInt. This is the
            // same id that updatePaymentStatus later sends with pushUpdatePaymentStatus.
            pushPayment(payment.copy(id = id.toInt()))
        } catch (e: Exception) {
            // Ignore sync exceptions
        }

        return id
    }

    // Admin function to bulk approve physical student monthly card checks
    // Verifies physical student exists with matching card, then generates an approved bulk month record
    suspend fun approvePhysicalPaymentByCard(
        cardNumber: String,
        weekNumber: Int,
        month: String,
        amountLkr: Double
    ): Result<PaymentRecord> {
        // Looks up by trimmed card only. An unknown card returns a failure before anything is
        // written.
        val cleanCard = cardNumber.trim()
        val student = studentDao.getStudentByCard(cleanCard)
            ?: return Result.failure(Exception("No registered physical student found with card number: $cleanCard"))

        // Type is forced to PHYSICAL and the record is created already APPROVED with approvedAt
        // set now, so it needs no separate review step.
        val payment = PaymentRecord(
            studentWhatsappNumber = student.whatsappNumber,
            studentId = student.studentId,
            studentName = student.fullName,
            studentType = StudentType.PHYSICAL,
            grade = student.grade,
            weekNumber = weekNumber,
            month = month,
            amountLkr = amountLkr,
            paymentMethod = PaymentMethod.PHYSICAL_CARD_APPROVAL,
            physicalCardNumber = cleanCard,
            status = PaymentStatus.APPROVED,
            approvedAt = System.currentTimeMillis(),
            adminNotes = "Approved by Admin at physical class desk"
        )
        val id = paymentDao.insertPayment(payment)

        // Push the approval to the server, keyed by student ID or card number
        try {
            // The server receives a bulk call keyed by student ID, or by card number when the ID
            // is empty. Only month and amount are sent, with no week number or local id.
            val bulkStudentId = if (student.studentId.isEmpty()) cleanCard else student.studentId
            SyncManager.pushBulkPhysicalPayment(bulkStudentId, month, amountLkr)
        } catch (e: Exception) {
            // Ignore sync exceptions
        }

        // The returned record carries the local id so callers can refer to the stored row.
        return Result.success(payment.copy(id = id.toInt()))
    }

    // Admin update status (approve/reject slip)
    suspend fun updatePaymentStatus(paymentId: Int, status: PaymentStatus, notes: String?) {
        // Only APPROVED gets a timestamp; PENDING and REJECTED pass null to the DAO. The push
        // sends status and notes without approvedAt.
        val approvedAt = if (status == PaymentStatus.APPROVED) System.currentTimeMillis() else null
        paymentDao.updatePaymentStatus(paymentId, status, approvedAt, notes)

        // Push the status change to the server
        try {
            pushUpdatePaymentStatus(paymentId, status, notes)
        } catch (e: Exception) {
            // Ignore
        }
    }

    // Month and year of a timestamp like "July 2026"; non-positive timestamps mean now
    fun getMonthString(timestamp: Long): String {
        // A formatter is created on each call, so no SimpleDateFormat instance is shared between
        // threads. The English locale keeps month names stable across device languages, because
        // these strings are compared with stored payment months. Any timestamp of zero or less
        // formats the current time.
        val sdf = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH)
        val date = Date(if (timestamp > 0) timestamp else System.currentTimeMillis())
        return sdf.format(date)
    }

    fun getCurrentMonthString(): String {
        return getMonthString(System.currentTimeMillis())
    }

    /**
     * Decides whether a student may play a lecture and issues a session token.
     */
    suspend fun verifyPlaybackAccess(
        student: Student,
        lecture: Lecture
    ): VideoSessionToken {
        // 1. Deny access if the grade does not match (lecture.grade = 0 is open to all grades)
        if (student.grade != lecture.grade && lecture.grade != 0) {
            // The grade gate comes first. A grade 10 student and a grade 11 lecture are refused,
            // while a lecture with grade 0 passes. A denied token has an empty token and expiresAt
            // 0, and a student without a WhatsApp number is labelled "ID:" plus the student ID.
            return VideoSessionToken(
                token = "",
                studentWhatsappNumber = student.whatsappNumber.ifEmpty { "ID:${student.studentId}" },
                videoId = lecture.youtubeVideoId,
                expiresAt = 0L,
                isAuthorized = false,
                denialReason = "Access Denied: You are assigned to Grade ${student.grade} Science. You only have access to Grade ${student.grade} Theory & Paper classes."
            )
        }

        // 2. Rule A: Week 1 lectures are free
        if (lecture.weekNumber == 1) {
            // Because the grade check runs first, week 1 is free only for eligible grades. The
            // token is a fixed prefix plus the first 12 characters of a random UUID. 24 * 60 * 60
            // * 1000 is 86,400,000 ms, which fits in an Int before being added to the Long time.
            return VideoSessionToken(
                token = "ESC-FREE-W1-${UUID.randomUUID().toString().take(12)}",
                studentWhatsappNumber = student.whatsappNumber.ifEmpty { "ID:${student.studentId}" },
                videoId = lecture.youtubeVideoId,
                expiresAt = System.currentTimeMillis() + 24 * 60 * 60 * 1000, // Valid for 24 hours
                isAuthorized = true,
                denialReason = null
            )
        }

        // 3. Rule B: Week 2 and beyond -> check if payment approved for current month (or the lecture creation month)
        val monthToCheck = if (lecture.isLive) getCurrentMonthString() else getMonthString(lecture.createdAt)

        // Check physical card payment layer first, then general layers
        val cardApprovedPayment = if (student.studentType == StudentType.PHYSICAL && student.physicalCardNumber != null) {
            // First try: direct approved matching month
            paymentDao.getApprovedCardPaymentForMonth(student.physicalCardNumber, monthToCheck)
                ?: paymentDao.getApprovedPaymentForMonth(student.whatsappNumber, student.studentId, monthToCheck)
                ?: paymentDao.getLatestApprovedPaymentForCard(student.physicalCardNumber)
                ?: paymentDao.getLatestApprovedPaymentForStudent(student.whatsappNumber, student.studentId)
        } else {
            // Standard user check lookup
            paymentDao.getApprovedPaymentForMonth(student.whatsappNumber, student.studentId, monthToCheck)
                ?: paymentDao.getLatestApprovedPaymentForStudent(student.whatsappNumber, student.studentId)
        }

        // monthToCheck is the current month for live lectures and the creation month for
        // recordings. Each chain tries month-specific lookups first, then lookups that take no
        // month argument, so any record those return can satisfy this check. The status is
        // re-checked so only an APPROVED record grants access.
        val isPaidAndApproved = cardApprovedPayment != null && cardApprovedPayment.status == PaymentStatus.APPROVED

        if (isPaidAndApproved) {
            // An authorised token for paid access, also valid for 24 hours, distinguished from the
            // free week token by its prefix.
            return VideoSessionToken(
                token = "ESC-AUTH-MONTH-${UUID.randomUUID().toString().take(12)}",
                studentWhatsappNumber = student.whatsappNumber.ifEmpty { "ID:${student.studentId}" },
                videoId = lecture.youtubeVideoId,
                expiresAt = System.currentTimeMillis() + 24 * 60 * 60 * 1000, // Valid for 24 hours
                isAuthorized = true,
                denialReason = null
            )
        }

        // Not approved: see if they uploaded slips but are waiting for approval
        val existingPending = paymentDao.getLatestPaymentForStudent(student.whatsappNumber, student.studentId)
        // The reason comes from the student's latest payment of any status. PENDING and REJECTED
        // each get their own message, and a rejected record shows its admin notes or "Invalid
        // receipt". No payment, or another status, falls to a message chosen by student type.
        val failReason = if (existingPending?.status == PaymentStatus.PENDING) {
            "ඔබගේ $monthToCheck මාසික පන්ති ගාස්තු රිසිට්පත තවමත් පරික්ෂා කරමින් පවතී. Admin විසින් අනුමත කළ පසු ප්‍රවේශය හිමිවේ.\n(Your $monthToCheck monthly slip is pending admin approval.)"
        } else if (existingPending?.status == PaymentStatus.REJECTED) {
            "ඔබගේ බැංකු රිසිට්පත ප්‍රතික්ෂේප වී ඇත (${existingPending.adminNotes ?: "Invalid receipt"}). කරුණාකර නිවැරදි රිසිට්පතක් නැවත අප්ලෝඩ් කරන්න.\n(Payment slip was rejected. Please re-upload.)"
        } else {
            if (student.studentType == StudentType.ONLINE) {
                "2 වන සතියේ සිට පන්ති සඳහා $monthToCheck සම්පූර්ණ මාසික පන්ති ගාස්තු ගෙවීම තහවුරු කළ යුතුය.\nකරුණාකර Payments ටැබ් එකෙන් බැංකු රිසිට්පත (Bank Slip) අප්ලෝඩ් කරන්න.\n(Monthly class fee required for Week 2+ classes. Please upload bank slip.)"
            } else if (student.studentType == StudentType.PHYSICAL) {
                "2 වන සතියේ සිට පන්ති සඳහා $monthToCheck මාසික පන්ති කාඩ්පත තහවුරු කළ යුතුය.\nකරුණාකර පන්ති කාමරයේදී ඔබගේ කාඩ්පත ලකුණු කරගන්න.\n(Monthly physical card verification required for Week 2+ classes.)"
            } else {
                "Monthly payment required to access Week ${lecture.weekNumber} classes for $monthToCheck."
            }
        }

        // Denied tokens carry an empty token and expiresAt 0, so a caller must check isAuthorized
        // rather than the expiry alone.
        return VideoSessionToken(
            token = "",
            studentWhatsappNumber = student.whatsappNumber.ifEmpty { "ID:${student.studentId}" },
            videoId = lecture.youtubeVideoId,
            expiresAt = 0L,
            isAuthorized = false,
            denialReason = failReason
        )
    }

    // Add a completely new lesson recording
    suspend fun addNewLecture(lecture: Lecture): Long {
        // Inserts first so the pushed copy carries the generated local id, narrowed to Int. A push
        // failure still returns the id.
        val id = lectureDao.insertLecture(lecture)
        try {
            pushNewLecture(lecture.copy(id = id.toInt()))
        } catch (e: Exception) {
            // Ignore sync exceptions
        }
        return id
    }

    // Update existing recorded lesson
    suspend fun updateLecture(lecture: Lecture) {
        // The local update stands even if the push fails; the server then keeps the old version
        // until some later sync.
        lectureDao.updateLecture(lecture)
        try {
            pushUpdateLecture(lecture)
        } catch (e: Exception) {
            // Ignore
        }
    }

    // Remove lecture
    suspend fun deleteLecture(lecture: Lecture) {
        // Only the id is pushed, so the server delete depends on the lecture having been stored
        // with a matching id.
        lectureDao.deleteLecture(lecture)
        try {
            pushDeleteLecture(lecture.id)
        } catch (e: Exception) {
            // Ignore
        }
    }

    // Read student by Student ID (digits only); null for an empty ID
    suspend fun getStudentByStudentId(studentId: String): Student? {
        // Input with no digits, such as "abc", returns null without querying. Otherwise the same
        // digit-only form used at registration is looked up.
        val cleanId = studentId.filter { it.isDigit() }.trim()
        if (cleanId.isEmpty()) return null
        return studentDao.getStudentByStudentId(cleanId)
    }

    // Delete student from database and server registry
    suspend fun deleteStudent(student: Student) {
        // The push is keyed by studentId. This method leaves payment records for the student
        // untouched.
        studentDao.deleteStudent(student)
        try {
            pushDeleteStudent(student.studentId)
        } catch (e: Exception) {
            // Ignore
        }
    }

    // Syncs the local student, lecture and payment tables with the server
    suspend fun syncWithRemoteServer(): SyncResult {
        // The login methods call this when a local record is missing or not whitelisted, ignoring
        // the returned SyncResult and discarding any exception.
        return SyncManager.syncWithServer(studentDao, lectureDao, paymentDao)
    }

    // Fetches student evaluations from the server
    suspend fun fetchEvaluationsForStudent(studentId: String): Pair<List<StudentEvaluationItem>, StudentEvaluationSummary?> {
        // A direct pass-through: nothing is cached locally, so each call goes to SyncManager
        // again.
        return SyncManager.fetchStudentEvaluations(studentId)
    }
}
