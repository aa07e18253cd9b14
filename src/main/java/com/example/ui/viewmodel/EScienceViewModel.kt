/*
 * Holds all screen state for the student and admin sides of the app as read-only StateFlows over
 * private MutableStateFlows, and routes every read and write through a ScienceRepository built on
 * the local database's three DAOs. On creation it runs one sync and then starts a loop that syncs
 * every 3 seconds and replaces the logged-in student when the stored record changes. The login
 * methods set the logged-in student, and that value, with the grade and class-type filters, drives
 * the derived lecture, live-class and payment flows. Admin and payment actions each write through
 * the repository, set a feedback message, and then start a quiet refresh. Playback goes through
 * attemptPlayLecture, which sets a session token and switches to the secure player screen.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.model.Lecture
import com.example.data.model.PaymentRecord
import com.example.data.model.PaymentStatus
import com.example.data.model.Student
import com.example.data.model.StudentEvaluationItem
import com.example.data.model.StudentEvaluationSummary
import com.example.data.model.StudentType
import com.example.data.model.VideoSessionToken
import com.example.data.network.SyncResult
import com.example.data.repository.ScienceRepository
import com.example.data.repository.StudentLoginResult
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/**
 * AndroidViewModel supplies the Application used here to open the database and to read the device
 * id from its content resolver.
 */
class EScienceViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getDatabase(application, viewModelScope)
    /**
     * Internal rather than private, so code in the same module can reach it; the helper objects
     * used below are handed this view model.
     */
    internal val repository = ScienceRepository(
        studentDao = database.studentDao(),
        lectureDao = database.lectureDao(),
        paymentDao = database.paymentDao()
    )

    /**
     * True only while the foreground refresh in refreshFromRemoteServer is waiting on the
     * repository sync; the 3-second background loop never sets it.
     */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    // Navigation & Security States
    private val _currentScreen = MutableStateFlow(AppScreen.SPLASH)
    /**
     * Starts at SPLASH and is changed by navigateTo, both login paths, loginAdmin, logout and
     * attemptPlayLecture.
     */
    val currentScreen: StateFlow<AppScreen> = _currentScreen.asStateFlow()

    /**
     * Null means no student is logged in. It is an input to lectures, liveClasses and
     * studentPayments, so replacing it during a sync recomputes all three.
     */
    private val _loggedInStudent = MutableStateFlow<Student?>(null)
    val loggedInStudent: StateFlow<Student?> = _loggedInStudent.asStateFlow()

    /**
     * Cleared at the start of each login attempt and set from the message of a NotWhitelisted,
     * InvalidCardNumber or Error result.
     */
    private val _loginErrorMessage = MutableStateFlow<String?>(null)
    val loginErrorMessage: StateFlow<String?> = _loginErrorMessage.asStateFlow()

    /**
     * True from the start of a login call until its result has been handled.
     */
    private val _isLoggingIn = MutableStateFlow(false)
    val isLoggingIn: StateFlow<Boolean> = _isLoggingIn.asStateFlow()

    // Device Lock / Mismatch State
    private val _deviceLockInfo = MutableStateFlow<DeviceLockInfo?>(null)
    /**
     * Set only from a DeviceLocked login result. It is cleared at the start of each login and by
     * clearDeviceLockInfo, but logout leaves it as it is.
     */
    val deviceLockInfo: StateFlow<DeviceLockInfo?> = _deviceLockInfo.asStateFlow()

    // Admin session state
    private val _isAdminLoggedIn = MutableStateFlow(false)
    /**
     * Set true only by loginAdmin with a matching pin and reset by logout. attemptPlayLecture lets
     * an admin play a lecture with no student logged in.
     */
    val isAdminLoggedIn: StateFlow<Boolean> = _isAdminLoggedIn.asStateFlow()

    // Theme preference state
    private val _isDarkTheme = MutableStateFlow(false)
    /**
     * Starts false on every new instance; only toggleTheme flips it.
     */
    val isDarkTheme: StateFlow<Boolean> = _isDarkTheme.asStateFlow()

    // Remote Evaluation / Exam items & summaries
    private val _studentEvaluations = MutableStateFlow<List<StudentEvaluationItem>>(emptyList())
    /**
     * Filled by fetchStudentEvaluations and emptied by logout; a failed fetch keeps the previous
     * list.
     */
    val studentEvaluations: StateFlow<List<StudentEvaluationItem>> = _studentEvaluations.asStateFlow()

    private val _studentEvaluationSummary = MutableStateFlow<StudentEvaluationSummary?>(null)
    /**
     * Replaced together with studentEvaluations from the same repository result, so the summary
     * and the list always come from one fetch.
     */
    val studentEvaluationSummary: StateFlow<StudentEvaluationSummary?> = _studentEvaluationSummary.asStateFlow()

    private val _isLoadingEvaluations = MutableStateFlow(false)
    /**
     * True only while a fetchStudentEvaluations coroutine runs; reset in a finally block, so it
     * also drops back after a failure.
     */
    val isLoadingEvaluations: StateFlow<Boolean> = _isLoadingEvaluations.asStateFlow()

    // Admin console filters
    private val _selectedAdminGrade = MutableStateFlow(10)
    /**
     * Defaults to grade 10. Despite its name, it is also combined into the student-facing lectures
     * and liveClasses flows.
     */
    val selectedAdminGrade: StateFlow<Int> = _selectedAdminGrade.asStateFlow()

    private val _selectedClassType = MutableStateFlow<String>("All")
    /**
     * "All" is the starting value; the string is handed unchanged to LectureGradeCombiner together
     * with the student and grade.
     */
    val selectedClassType: StateFlow<String> = _selectedClassType.asStateFlow()

    private val _selectedSubject = MutableStateFlow<String>("All")
    val selectedSubject: StateFlow<String> = _selectedSubject.asStateFlow()

    // Compound filtered list for Student View
    @OptIn(ExperimentalCoroutinesApi::class)
    val lectures: StateFlow<List<Lecture>> = combine(
        _loggedInStudent,
        _selectedAdminGrade,
        _selectedClassType
    ) { student, grade, type -> LectureGradeCombiner()(student, grade, type) }
    .flatMapLatest { pair -> flow { LecturesForGradeFlow(this@EScienceViewModel)(this, pair) } }
    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * Unfiltered lectures for the admin side. WhileSubscribed(5000) keeps the upstream running for
     * 5 seconds after the last collector leaves, so a short gap such as a rotation does not
     * restart it; collectors see an empty list until the first emission.
     */
    val allLectures: StateFlow<List<Lecture>> = repository.allLectures
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * Every lecture the repository reports as live, with no grade or student filtering;
     * liveClasses applies that filtering separately.
     */
    val allLiveLectures: StateFlow<List<Lecture>> = repository.allLiveLectures
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    // Live classes filtered for the current user
    @OptIn(ExperimentalCoroutinesApi::class)
    val liveClasses: StateFlow<List<Lecture>> = combine(
        _loggedInStudent,
        _selectedAdminGrade,
        repository.allLiveLectures
    ) { student, selectedGrade, liveLectures ->
        LiveClassFilter()(student, selectedGrade, liveLectures)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    // Flows for Admin panel
    val allPayments: StateFlow<List<PaymentRecord>> = repository.allPayments
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * The full student list for the admin panel, shared on the same 5-second WhileSubscribed terms
     * as the other repository flows.
     */
    val allStudents: StateFlow<List<Student>> = repository.allStudents
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    // Students Payments
    @OptIn(ExperimentalCoroutinesApi::class)
    val studentPayments: StateFlow<List<PaymentRecord>> = _loggedInStudent
        .flatMapLatest { student ->
            flow { PaymentsFlatMapLatest(this@EScienceViewModel)(this, student) }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    // Choices logic
    private val _selectedLecture = MutableStateFlow<Lecture?>(null)
    /**
     * Set at the start of every playback attempt that passes the client pre-checks, even if the
     * repository later denies it; logout clears it.
     */
    val selectedLecture: StateFlow<Lecture?> = _selectedLecture.asStateFlow()

    private val _activeSessionToken = MutableStateFlow<VideoSessionToken?>(null)
    /**
     * Holds the token of the latest attempt, including a denied one. Admin previews build it
     * locally, and student tokens come from verifyPlaybackAccess.
     */
    val activeSessionToken: StateFlow<VideoSessionToken?> = _activeSessionToken.asStateFlow()

    private val _playbackError = MutableStateFlow<String?>(null)
    /**
     * Set when a pre-check fails or the repository denies access, and cleared when a new attempt
     * passes the pre-checks.
     */
    val playbackError: StateFlow<String?> = _playbackError.asStateFlow()

    // Event/Action state results
    internal val _actionFeedbackMessage = MutableStateFlow<String?>(null)
    /**
     * Latest result text from an action or a user-initiated sync. Each new action overwrites the
     * previous text, which stays until clearFeedbackMessage runs.
     */
    val actionFeedbackMessage: StateFlow<String?> = _actionFeedbackMessage.asStateFlow()

    // Auto-sync on app start
    init {
        // Both calls launch coroutines and return at once. The periodic loop waits 3 seconds
        // before its first pass, so its first sync starts after this initial one has been
        // launched.
        refreshFromRemoteServer()
        startPeriodicSync()
    }

    // Periodic Live Synchronization (every 3 seconds)
    private fun startPeriodicSync() {
        // Runs in viewModelScope, so the loop is cancelled when the view model is cleared;
        // isActive is checked before every pass.
        viewModelScope.launch {
            while (isActive) {
                // Waiting before the sync puts the first background sync 3 seconds after creation;
                // delay is also a cancellation point.
                delay(3000) // 3 seconds
                // The catch covers each pass on its own, so one failed sync or lookup does not end
                // the loop. If cancellation arrives during the sync, it is caught here too, and
                // the loop then stops on the isActive check.
                try {
                    // Do a quiet background refresh
                    repository.syncWithRemoteServer()
                    
                    // Pick up remote changes to the logged-in student's record
                    val loggedIn = _loggedInStudent.value
                    if (loggedIn != null) {
                        // Looks the student up by studentId first and falls back to the WhatsApp
                        // number only when the id finds nothing.
                        val latestRemote = repository.getStudentByStudentId(loggedIn.studentId)
                            ?: repository.getStudentByWhatsapp(loggedIn.whatsappNumber)
                        
                        // Writes only a found record that differs from the current one; that write
                        // re-triggers the student-driven flows. Unlike the foreground refresh,
                        // this loop never reloads evaluations.
                        if (latestRemote != null && latestRemote != loggedIn) {
                            _loggedInStudent.value = latestRemote
                        }
                    }
                } catch (e: Exception) {
                    // quietly ignore background failures
                }
            }
        }
    }

    /**
     * userInitiated only decides whether the sync result becomes a feedback message; the sync and
     * student reload run either way. For example, a Success carrying 12 lectures and 40 students
     * shows "Live Data Synchronized (12 classes, 40 students)."
     */
    fun refreshFromRemoteServer(userInitiated: Boolean = false) {
        viewModelScope.launch {
            // The flag covers only the repository sync, not the student reload or the evaluation
            // fetch that follow.
            _isSyncing.value = true
            val result = repository.syncWithRemoteServer()
            _isSyncing.value = false
            
            // Reload the logged-in student's record and evaluations
            val loggedIn = _loggedInStudent.value
            if (loggedIn != null) {
                val latest = repository.getStudentByStudentId(loggedIn.studentId)
                    ?: repository.getStudentByWhatsapp(loggedIn.whatsappNumber)
                // If neither lookup finds the student, the old record stays and the user remains
                // logged in.
                if (latest != null) {
                    _loggedInStudent.value = latest
                }
                // Uses the id captured before the reload and starts its own coroutine, so this
                // refresh does not wait for evaluations.
                fetchStudentEvaluations(loggedIn.studentId)
            }
            
            if (userInitiated) {
                when (result) {
                    is SyncResult.Success -> {
                        _actionFeedbackMessage.value = "Live Data Synchronized (${result.lecturesCount} classes, ${result.studentsCount} students)."
                    }
                    is SyncResult.Error -> {
                        _actionFeedbackMessage.value = "Sync note: ${result.message}"
                    }
                    is SyncResult.Skipped -> {
                        _actionFeedbackMessage.value = "Sync skipped: ${result.reason}"
                    }
                }
            }
        }
    }

    /**
     * Same as a quiet refresh: no feedback message is produced, whatever the sync result.
     */
    fun refreshNow() {
        refreshFromRemoteServer(userInitiated = false)
    }

    /**
     * The repository formats the month; the same string is the fallback month for submitOnlineSlip
     * and approvePhysicalPaymentByCard.
     */
    fun getCurrentMonth(): String = repository.getCurrentMonthString()

    fun clearDeviceLockInfo() {
        _deviceLockInfo.value = null
    }

    /**
     * Returns Settings.Secure.ANDROID_ID. If that value is null or blank, or the lookup throws, it
     * returns "ANDROID_" plus Build.MODEL's hashCode, which is the same for every device of that
     * model. A hash of -123 gives "ANDROID_-123". The result is sent as the deviceId on every
     * login.
     */
    fun getHardwareDeviceId(): String {
        return try {
            val androidId = Settings.Secure.getString(
                getApplication<Application>().contentResolver,
                Settings.Secure.ANDROID_ID
            )
            if (androidId.isNullOrBlank()) "ANDROID_${Build.MODEL.hashCode()}" else androidId
        } catch (e: Exception) {
            "ANDROID_${Build.MODEL.hashCode()}"
        }
    }

    /**
     * Capitalises only the first letter of the manufacturer, so "acme" with model "X1" gives "Acme
     * X1". It falls back to "Android Mobile" if either step throws.
     */
    fun getHardwareDeviceModel(): String {
        return try {
            val manufacturer = Build.MANUFACTURER
            val capitalizedManufacturer = manufacturer.replaceFirstChar { it.uppercase() }
            "$capitalizedManufacturer ${Build.MODEL}"
        } catch (e: Exception) {
            "Android Mobile"
        }
    }

    fun toggleTheme() {
        _isDarkTheme.value = !_isDarkTheme.value
    }

    /**
     * The id comes from the argument, else from the logged-in student. If both are missing it
     * returns before launching, so the loading flag never flips when nobody is logged in.
     */
    fun fetchStudentEvaluations(studentId: String? = null) {
        val targetId = studentId ?: _loggedInStudent.value?.studentId ?: return
        viewModelScope.launch {
            _isLoadingEvaluations.value = true
            try {
                // The result is destructured into items and summary, and both are replaced only
                // after the call succeeds; on an exception both keep their old values.
                val (items, summary) = repository.fetchEvaluationsForStudent(targetId)
                _studentEvaluations.value = items
                _studentEvaluationSummary.value = summary
            } catch (e: Exception) {
                // quietly ignore failures
            } finally {
                _isLoadingEvaluations.value = false
            }
        }
    }

    fun clearFeedbackMessage() {
        _actionFeedbackMessage.value = null
    }

    // Navigations
    fun navigateTo(screen: AppScreen) {
        // The screen is set first. Only HOME and PAYMENTS then start a quiet refresh, so those
        // screens open on freshly synced student and payment data.
        _currentScreen.value = screen

        // Refresh whenever Home or Payments is opened
        if (screen == AppScreen.HOME || screen == AppScreen.PAYMENTS) {
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    fun setGradeFilter(grade: Int) {
        // An input to both lectures and liveClasses, so changing it recomputes the student-facing
        // lists as well as the admin ones.
        _selectedAdminGrade.value = grade
    }

    fun setClassTypeFilter(classType: String) {
        // Only the lectures flow reads this value, through LectureGradeCombiner.
        _selectedClassType.value = classType
    }

    fun setSubjectFilter(subject: String) {
        _selectedSubject.value = subject
    }

    // Auth Flow (Strict Physical vs Online)
    fun loginPhysicalStudent(studentIdInput: String) {
        // Clears any earlier error and lock info before calling the repository, so a stale message
        // never shows next to a new attempt.
        viewModelScope.launch {
            _isLoggingIn.value = true
            _loginErrorMessage.value = null
            _deviceLockInfo.value = null

            // The device id and model go to the repository with the card input; a DeviceLocked
            // result reports the device the account is already bound to.
            val deviceId = getHardwareDeviceId()
            val deviceName = getHardwareDeviceModel()

            val result = repository.loginPhysicalStudent(studentIdInput, deviceId, deviceName)
            when (result) {
                is StudentLoginResult.Success -> {
                    // The student is set before the screen switches, so the Home screen's derived
                    // flows already see the student. Evaluations are then fetched for the same id.
                    _loggedInStudent.value = result.student
                    _currentScreen.value = AppScreen.HOME
                    fetchStudentEvaluations(result.student.studentId)
                }
                is StudentLoginResult.DeviceLocked -> {
                    // Copies every field of the lock result for the UI; no login error message is
                    // set in this case.
                    _deviceLockInfo.value = DeviceLockInfo(
                        message = result.message,
                        boundDevice = result.boundDevice,
                        studentName = result.studentName,
                        studentId = result.studentId,
                        phone = result.phone,
                        helpWhatsapp = result.helpWhatsapp,
                        helpText = result.helpText
                    )
                }
                is StudentLoginResult.NotWhitelisted -> {
                    // NotWhitelisted, InvalidCardNumber and Error all end in the same error field,
                    // so the UI cannot tell them apart except by their text.
                    _loginErrorMessage.value = result.message
                }
                is StudentLoginResult.InvalidCardNumber -> {
                    _loginErrorMessage.value = result.message
                }
                is StudentLoginResult.Error -> {
                    _loginErrorMessage.value = result.message
                }
            }
            // Reset after whichever branch ran.
            _isLoggingIn.value = false
        }
    }

    /**
     * Handles the result the same way as loginPhysicalStudent; only the repository call and its
     * identifier argument differ.
     */
    fun loginOnlineStudent(identifier: String) {
        viewModelScope.launch {
            _isLoggingIn.value = true
            _loginErrorMessage.value = null
            _deviceLockInfo.value = null

            val deviceId = getHardwareDeviceId()
            val deviceName = getHardwareDeviceModel()

            val result = repository.loginOnlineStudent(identifier, deviceId, deviceName)
            when (result) {
                is StudentLoginResult.Success -> {
                    _loggedInStudent.value = result.student
                    _currentScreen.value = AppScreen.HOME
                    fetchStudentEvaluations(result.student.studentId)
                }
                is StudentLoginResult.DeviceLocked -> {
                    _deviceLockInfo.value = DeviceLockInfo(
                        message = result.message,
                        boundDevice = result.boundDevice,
                        studentName = result.studentName,
                        studentId = result.studentId,
                        phone = result.phone,
                        helpWhatsapp = result.helpWhatsapp,
                        helpText = result.helpText
                    )
                }
                is StudentLoginResult.NotWhitelisted -> {
                    _loginErrorMessage.value = result.message
                }
                is StudentLoginResult.InvalidCardNumber -> {
                    _loginErrorMessage.value = result.message
                }
                is StudentLoginResult.Error -> {
                    _loginErrorMessage.value = result.message
                }
            }
            _isLoggingIn.value = false
        }
    }

    fun loginStudent(whatsapp: String, type: StudentType, cardNumber: String? = null) {
        // A PHYSICAL student logs in with cardNumber when one is given and otherwise with the
        // WhatsApp value. Every other type takes the online path with the WhatsApp value, and any
        // card number is ignored.
        if (type == StudentType.PHYSICAL) {
            loginPhysicalStudent(cardNumber ?: whatsapp)
        } else {
            loginOnlineStudent(whatsapp)
        }
    }

    /**
     * Runs synchronously and compares the pin exactly, with no trimming, against three fixed
     * strings. A match sets the admin flag, opens ADMIN_CONSOLE and returns true; any other input
     * returns false and changes nothing. A logged-in student stays set.
     */
    fun loginAdmin(pin: String): Boolean {
        if (pin == "ADMIN_PIN_PLACEHOLDER_1" || pin == "ADMIN_PIN_PLACEHOLDER_2" || pin == "ADMIN_PIN_PLACEHOLDER_3") {
            _isAdminLoggedIn.value = true
            _currentScreen.value = AppScreen.ADMIN_CONSOLE
            return true
        }
        return false
    }

    /**
     * Clears the session, playback and evaluation state and returns to LOGIN. The filters, theme,
     * feedback, login error, playback error and device lock info are left as they are.
     */
    fun logout() {
        _loggedInStudent.value = null
        _isAdminLoggedIn.value = false
        _selectedLecture.value = null
        _activeSessionToken.value = null
        _studentEvaluations.value = emptyList()
        _studentEvaluationSummary.value = null
        _currentScreen.value = AppScreen.LOGIN
    }

    // CMS Playback: Authorise & Stream
    fun attemptPlayLecture(lecture: Lecture) {
        // Both values are read once here; the checks below rely on these snapshots.
        val student = _loggedInStudent.value
        val isAdmin = _isAdminLoggedIn.value

        // Only allow logged-in students or admin to play
        if (student == null && !isAdmin) {
            _playbackError.value = "Please log in to stream class recordings."
            return
        }

        // Client pre-check: Ensure Grade matches
        if (student != null && lecture.grade != 0 && student.grade != lecture.grade) {
            _playbackError.value = "Access Denied: You are assigned to Grade ${student.grade} Science. You can only view Grade ${student.grade} Theory and Paper classes."
            return
        }

        viewModelScope.launch {
            // Set before the access decision, so selectedLecture reflects the attempt even when
            // the repository later denies it.
            _selectedLecture.value = lecture
            _playbackError.value = null

            // The local preview is used only when an admin is logged in and no student is. If both
            // are logged in, the student path below runs. The expiry adds 24*60*60*1000 =
            // 86,400,000 ms, which fits in Int before being added to the Long time.
            if (_isAdminLoggedIn.value && student == null) {
                // Admin preview
                _activeSessionToken.value = VideoSessionToken(
                    token = "ESC-ADMIN-STREAM-${System.currentTimeMillis()}",
                    studentWhatsappNumber = "ADMIN-CONSOLE",
                    videoId = lecture.youtubeVideoId,
                    expiresAt = System.currentTimeMillis() + (24 * 60 * 60 * 1000), // 24h
                    isAuthorized = true
                )
                _currentScreen.value = AppScreen.SECURE_PLAYER
                return@launch
            }

            // The repository decides the access, and the token is stored whether or not it
            // authorises playback.
            val token = repository.verifyPlaybackAccess(student!!, lecture)
            _activeSessionToken.value = token

            // Only an authorised token opens SECURE_PLAYER; otherwise the screen stays and
            // denialReason becomes the playback error.
            if (token.isAuthorized) {
                _currentScreen.value = AppScreen.SECURE_PLAYER
            } else {
                _playbackError.value = token.denialReason
            }
        }
    }

    // Actions
    fun submitOnlineSlip(
        weekNumber: Int = 2,
        month: String = "",
        amountLkr: Double = 2500.0,
        refNumber: String, 
        bankName: String, 
        notes: String?
    ) {
        // Without a logged-in student it returns silently, with no message. The defaults are week
        // 2 and 2500.0 LKR.
        val student = _loggedInStudent.value ?: return
        // A blank month falls back to the repository's current month; a non-blank month is trimmed
        // before use.
        val paymentMonth = if (month.isNotBlank()) month.trim() else repository.getCurrentMonthString()

        viewModelScope.launch {
            repository.submitOnlineSlip(
                student = student,
                weekNumber = weekNumber,
                month = paymentMonth,
                amountLkr = amountLkr,
                referenceNumber = refNumber,
                bankName = bankName,
                slipNote = notes
            )
            // This message is set as soon as the repository call returns, with no result checked,
            // and a quiet refresh follows.
            _actionFeedbackMessage.value = "Bank slip for $paymentMonth submitted! Admin will review and approve."
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    fun approvePhysicalPaymentByCard(
        cardNumber: String,
        weekNumber: Int = 2,
        month: String = "",
        amountLkr: Double = 2500.0
    ) {
        // The same month fallback as submitOnlineSlip, resolved before the coroutine starts.
        val paymentMonth = if (month.isNotBlank()) month.trim() else repository.getCurrentMonthString()
        viewModelScope.launch {
            val result = repository.approvePhysicalPaymentByCard(
                cardNumber = cardNumber,
                weekNumber = weekNumber,
                month = paymentMonth,
                amountLkr = amountLkr
            )
            // Success shows the card and month and refreshes. Failure shows the exception's
            // message, or "Approval failed." when there is none, and does not refresh.
            if (result.isSuccess) {
                _actionFeedbackMessage.value = "Physical student card $cardNumber monthly payment approved for $paymentMonth!"
                refreshFromRemoteServer(userInitiated = false)
            } else {
                _actionFeedbackMessage.value = result.exceptionOrNull()?.message ?: "Approval failed."
            }
        }
    }

    fun updatePaymentStatus(paymentId: Int, status: PaymentStatus, notes: String?) {
        viewModelScope.launch {
            repository.updatePaymentStatus(paymentId, status, notes)
            // The message uses the enum constant's name exactly as declared.
            _actionFeedbackMessage.value = "Payment status updated to ${status.name}."
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    fun registerStudent(
        studentId: String,
        fullName: String,
        grade: Int,
        studentType: StudentType,
        whatsappNumber: String = "",
        physicalCardNumber: String? = null,
        batch: String = ""
    ) {
        viewModelScope.launch {
            // The result is handled like the card approval: the success message and refresh, or
            // the exception message with a fallback text.
            val result = repository.registerStudent(
                studentId,
                fullName,
                grade,
                studentType,
                whatsappNumber,
                physicalCardNumber
            )
            if (result.isSuccess) {
                _actionFeedbackMessage.value = "Student #$studentId ($fullName) registered to Grade $grade successfully!"
                refreshFromRemoteServer(userInitiated = false) // Sync student registry
            } else {
                _actionFeedbackMessage.value = result.exceptionOrNull()?.message ?: "Registration failed."
            }
        }
    }

    fun updateStudentGrade(studentId: String, newGrade: Int) {
        viewModelScope.launch {
            // The message and refresh follow whether or not the update changed anything; no result
            // is checked.
            repository.updateStudentGrade(studentId, newGrade)
            _actionFeedbackMessage.value = "Student #$studentId updated to Grade $newGrade!"
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    fun addNewClass(
        title: String,
        grade: Int,
        classType: String,
        weekNumber: Int,
        youtubeVideoId: String,
        description: String,
        durationMinutes: Int = 90,
        isLive: Boolean = false,
        scheduledTime: String = "Sunday 8:00 AM",
        pdfUrl: String? = null
    ) {
        viewModelScope.launch {
            // Accepts a full link or a bare id; see extractYoutubeId.
            val cleanId = extractYoutubeId(youtubeVideoId)
            // The subject is always "Science". A blank scheduledTime becomes "🔴 Live Now" for a
            // live class and "Sunday 8:00 AM" otherwise, so "  " with isLive true gives "🔴 Live
            // Now". A blank PDF link is stored as null.
            val lecture = Lecture(
                title = title.trim(),
                subject = "Science",
                grade = grade,
                classType = classType.trim(),
                weekNumber = weekNumber,
                youtubeVideoId = cleanId,
                isLive = isLive,
                durationMinutes = durationMinutes,
                description = description.trim(),
                scheduledTime = scheduledTime.trim().ifBlank { if (isLive) "🔴 Live Now" else "Sunday 8:00 AM" },
                pdfNotesUrl = pdfUrl?.trim()?.ifBlank { null }
            )
            repository.addNewLecture(lecture)
            _actionFeedbackMessage.value = "Grade $grade $classType class '${lecture.title}' added successfully!"
            // The refresh pulls the stored lecture back from the server, so lists then show the
            // server's copy.
            refreshFromRemoteServer(userInitiated = false) // Pulling back newly deployed server classes
        }
    }

    fun updateClass(
        id: Int,
        title: String,
        grade: Int,
        classType: String,
        weekNumber: Int,
        youtubeVideoId: String,
        description: String,
        durationMinutes: Int = 90,
        isLive: Boolean = false,
        scheduledTime: String = "Sunday 8:00 AM",
        pdfUrl: String? = null
    ) {
        viewModelScope.launch {
            val cleanId = extractYoutubeId(youtubeVideoId)
            // Built exactly as in addNewClass except that id is kept, so the repository updates
            // that lecture instead of adding one.
            val lecture = Lecture(
                id = id,
                title = title.trim(),
                subject = "Science",
                grade = grade,
                classType = classType.trim(),
                weekNumber = weekNumber,
                youtubeVideoId = cleanId,
                isLive = isLive,
                durationMinutes = durationMinutes,
                description = description.trim(),
                scheduledTime = scheduledTime.trim().ifBlank { if (isLive) "🔴 Live Now" else "Sunday 8:00 AM" },
                pdfNotesUrl = pdfUrl?.trim()?.ifBlank { null }
            )
            repository.updateLecture(lecture)
            // Unlike addNewClass, the message leaves out the class type.
            _actionFeedbackMessage.value = "Grade $grade class '${lecture.title}' updated successfully!"
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    fun toggleLiveStatus(lecture: Lecture, isLive: Boolean) {
        viewModelScope.launch {
            // LiveStatusToggle receives the lecture, the new flag and this view model; the message
            // and refresh below run after it returns.
            LiveStatusToggle(lecture, isLive, this@EScienceViewModel)()
            _actionFeedbackMessage.value = if (isLive) {
                "🎉 Admin has activated Live mode for '${lecture.title}'. Students are notified!"
            } else {
                "Live broadcast session for '${lecture.title}' ended."
            }
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    /**
     * A suspend lookup through the repository that changes no state here; callers must invoke it
     * from a coroutine.
     */
    suspend fun findStudentById(studentId: String): Student? = repository.getStudentByStudentId(studentId)

    // Admin actions
    fun whitelistNewStudent(
        whatsappNumber: String,
        fullName: String,
        studentType: StudentType,
        physicalCardNumber: String?,
        batch: String
    ) {
        viewModelScope.launch {
            // No result is returned or checked, so the success message always follows the call.
            repository.whitelistStudent(whatsappNumber, fullName, studentType, physicalCardNumber, batch)
            _actionFeedbackMessage.value = "Student $fullName ($whatsappNumber) whitelisted successfully!"
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    fun addNewLecture(
        title: String,
        subject: String,
        weekNumber: Int,
        youtubeVideoId: String,
        isLive: Boolean,
        durationMinutes: Int,
        description: String,
        teacherName: String,
        pdfUrl: String?
    ) {
        viewModelScope.launch {
            // Clean youtube ID if link was supplied
            val cleanId = extractYoutubeId(youtubeVideoId)
            // Grade is fixed at 10 and classType at "Theory". No scheduledTime is set, so the
            // Lecture default applies; subject and teacher name come from the caller.
            val lecture = Lecture(
                title = title.trim(),
                subject = subject.trim(),
                grade = 10,
                classType = "Theory",
                weekNumber = weekNumber,
                youtubeVideoId = cleanId,
                isLive = isLive,
                durationMinutes = durationMinutes,
                description = description.trim(),
                teacherName = teacherName.trim(),
                pdfNotesUrl = pdfUrl?.trim()?.ifBlank { null }
            )
            repository.addNewLecture(lecture)
            _actionFeedbackMessage.value = "Lecture '${lecture.title}' added to Week $weekNumber!"
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    fun deleteLecture(lecture: Lecture) {
        viewModelScope.launch {
            // The message and refresh follow the call with no result check.
            repository.deleteLecture(lecture)
            _actionFeedbackMessage.value = "Lecture deleted."
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    fun deleteStudent(student: Student) {
        viewModelScope.launch {
            // The message uses the name from the passed-in object, not from a fresh lookup.
            repository.deleteStudent(student)
            _actionFeedbackMessage.value = "Student ${student.fullName} removed."
            refreshFromRemoteServer(userInitiated = false)
        }
    }

    /**
     * Extracts the video id from a raw YouTube link; other input is returned trimmed.
     */
    private fun extractYoutubeId(input: String): String {
        val clean = input.trim()
        // The first matching marker wins, and "v=" is tested first, anywhere in the text. Input
        // ending in "watch?v=abc&t=5" yields "abc", and "shorts/xyz?feature=a" yields "xyz". A
        // bare id containing none of the markers passes through trimmed.
        return when {
            // Only "&" ends the id in this branch, because the parameter follows the "?".
            clean.contains("v=") -> clean.substringAfter("v=").substringBefore("&")
            clean.contains("youtu.be/") -> clean.substringAfter("youtu.be/").substringBefore("?").substringBefore("&")
            clean.contains("live/") -> clean.substringAfter("live/").substringBefore("?").substringBefore("&")
            clean.contains("embed/") -> clean.substringAfter("embed/").substringBefore("?").substringBefore("&")
            clean.contains("shorts/") -> clean.substringAfter("shorts/").substringBefore("?").substringBefore("&")
            else -> clean
        }
    }
}
