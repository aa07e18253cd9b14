/*
 * Renders the admin console, where a tab row switches between class management, student management
 * and payment review. Each tab is built from flows exposed by EScienceViewModel, and its actions
 * pass their input to view-model calls. Text fields keep their own remembered strings and parse
 * them only on submit, falling back to defaults when the text is not a number. Class editing and
 * deletion share state holders created once here and passed into each AdminPortalLectureCard. When
 * classToEdit or classToDelete becomes non-null, the matching dialog composed after the main
 * column appears, and setting it back to null closes the dialog.
 */
package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.model.Lecture
import com.example.data.model.PaymentRecord
import com.example.data.model.PaymentStatus
import com.example.data.model.Student
import com.example.data.model.StudentType
import com.example.ui.viewmodel.AppScreen
import com.example.ui.viewmodel.EScienceViewModel

/**
 * Titles in tab order. The index selects the content below: 0 is classes, 1 is students, and any
 * other index is payments.
 */
private val adminTabs = listOf("Classes", "Students", "Payments")

@Composable
fun AdminConsoleScreen(viewModel: EScienceViewModel, modifier: Modifier = Modifier) {
    // Collected from the view model's flows; any change recomposes the screen with the new values.
    val selectedGrade by viewModel.selectedAdminGrade.collectAsState()
    val selectedType by viewModel.selectedClassType.collectAsState()
    val lectures by viewModel.lectures.collectAsState()
    val students by viewModel.allStudents.collectAsState()
    val payments by viewModel.allPayments.collectAsState()
    // Held with remember only, so the selection returns to the Classes tab when the screen leaves
    // composition or the activity is recreated.
    var selectedTab by remember { mutableIntStateOf(0) }

    // Edit/delete state holders, created once and shared by every AdminPortalLectureCard.
    val classToEdit = remember { mutableStateOf<Lecture?>(null) }
    // These defaults stay until something writes to the holders; the edit dialog reads whatever
    // they contain when classToEdit turns non-null.
    val editClassGrade = remember { mutableIntStateOf(10) }
    val editClassType = remember { mutableStateOf("Theory") }
    val editClassTitle = remember { mutableStateOf("") }
    val editClassWeek = remember { mutableIntStateOf(1) }
    val editClassVideoId = remember { mutableStateOf("") }
    val editClassDuration = remember { mutableStateOf("90") }
    val editClassDescription = remember { mutableStateOf("") }
    val editClassIsLive = remember { mutableStateOf(false) }
    val editClassScheduledTime = remember { mutableStateOf("") }
    val editClassPdfUrl = remember { mutableStateOf("") }
    // Non-null while the delete confirmation should be shown; it holds the lecture that would be
    // deleted.
    val classToDelete = remember { mutableStateOf<Lecture?>(null) }

    Column(modifier = modifier.fillMaxSize().padding(12.dp)) {
        Text("Admin console", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        FeedbackRow(viewModel)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { viewModel.navigateTo(AppScreen.WEB_TEACHER_PORTAL) }) { Text("Web teacher portal") }
            Button(onClick = { viewModel.logout() }) { Text("Logout") }
        }
        PrimaryTabRow(selectedTabIndex = selectedTab) {
            adminTabs.forEachIndexed { index, title ->
                Tab(selected = selectedTab == index, onClick = { selectedTab = index }, text = { Text(title) })
            }
        }
        // weight(1f) gives the scrolling area only the height left after the header, buttons and
        // tabs, so those stay fixed while the tab content scrolls.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            when (selectedTab) {
                0 -> {
                    // Offers grades 6 to 11; the row scrolls sideways when the chips do not fit.
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        (6..11).forEach { grade ->
                            FilterChip(
                                selected = selectedGrade == grade,
                                onClick = { viewModel.setGradeFilter(grade) },
                                label = { Text("Grade $grade") }
                            )
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // A chip is shown as selected when its text equals the view model's
                        // selectedClassType, so these strings must match the values passed to
                        // setClassTypeFilter.
                        listOf("All", "Theory", "Paper").forEach { type ->
                            FilterChip(
                                selected = selectedType == type,
                                onClick = { viewModel.setClassTypeFilter(type) },
                                label = { Text(type) }
                            )
                        }
                    }
                    // The add form below is still shown when the list is empty.
                    if (lectures.isEmpty()) Text("No classes found")
                    // key(lecture.id) ties each card's composition to its lecture, so remembered
                    // state inside a card stays with it when the list reorders or an item is
                    // removed.
                    lectures.forEach { lecture ->
                        key(lecture.id) {
                            Card(modifier = Modifier.fillMaxWidth()) {
                                // All edit and delete holders are passed down, and the dialogs at
                                // the end of this function react to whatever is written to
                                // classToEdit and classToDelete.
                                AdminPortalLectureCard(
                                    lecture, viewModel, classToEdit, editClassGrade, editClassType, editClassTitle,
                                    editClassWeek, editClassVideoId, editClassDuration, editClassDescription,
                                    editClassIsLive, editClassScheduledTime, editClassPdfUrl, classToDelete
                                )
                            }
                        }
                    }
                    // The grade chosen with the chips becomes the new class's grade when the
                    // form's grade field is empty or not a number.
                    AddClassForm(viewModel, selectedGrade)
                }
                1 -> {
                    // Keyed by both ids, so each StudentCard keeps its own typed grade as the list
                    // changes.
                    students.forEach { student -> key(student.id, student.studentId) { StudentCard(viewModel, student) } }
                    RegisterStudentForm(viewModel, selectedGrade)
                    WhitelistStudentForm(viewModel)
                }
                else -> {
                    // Keyed by payment id, so a half-typed admin note stays with its payment when
                    // the list updates.
                    payments.forEach { payment -> key(payment.id) { PaymentCard(viewModel, payment) } }
                    CardPaymentForm(viewModel)
                }
            }
        }
    }

    // Composed outside the scrolling column, so the dialog shows whichever tab is open.
    classToEdit.value?.let { lecture ->
        var gradeText by remember(lecture) { mutableStateOf(editClassGrade.intValue.toString()) }
        var weekText by remember(lecture) { mutableStateOf(editClassWeek.intValue.toString()) }
        // Save sends every holder to updateClass, turning an unparsable duration into 90 and a
        // blank PDF URL into null, then clears classToEdit. Cancel and outside taps only clear
        // classToEdit and leave the holders as they were.
        AlertDialog(
            onDismissRequest = { classToEdit.value = null },
            title = { Text("Edit class") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    AdminField("Title", editClassTitle.value, { editClassTitle.value = it })
                    AdminField("Grade", gradeText, {
                        gradeText = it
                        it.toIntOrNull()?.let { g -> editClassGrade.intValue = g }
                    }, number = true)
                    AdminField("Type", editClassType.value, { editClassType.value = it })
                    AdminField("Week", weekText, {
                        weekText = it
                        it.toIntOrNull()?.let { w -> editClassWeek.intValue = w }
                    }, number = true)
                    AdminField("YouTube link or ID", editClassVideoId.value, { editClassVideoId.value = it })
                    AdminField("Duration (min)", editClassDuration.value, { editClassDuration.value = it }, number = true)
                    AdminField("Description", editClassDescription.value, { editClassDescription.value = it }, singleLine = false)
                    LiveCheckbox(editClassIsLive)
                    AdminField("Schedule", editClassScheduledTime.value, { editClassScheduledTime.value = it })
                    AdminField("PDF URL", editClassPdfUrl.value, { editClassPdfUrl.value = it })
                }
            },
            confirmButton = {
                Button(onClick = {
                    viewModel.updateClass(
                        id = lecture.id,
                        title = editClassTitle.value,
                        grade = editClassGrade.intValue,
                        classType = editClassType.value,
                        weekNumber = editClassWeek.intValue,
                        youtubeVideoId = editClassVideoId.value,
                        description = editClassDescription.value,
                        durationMinutes = editClassDuration.value.toIntOrNull() ?: 90,
                        isLive = editClassIsLive.value,
                        scheduledTime = editClassScheduledTime.value,
                        pdfUrl = editClassPdfUrl.value.ifBlank { null }
                    )
                    classToEdit.value = null
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { classToEdit.value = null }) { Text("Cancel") } }
        )
    }

    // deleteLecture runs only from the confirm button; dismissing or cancelling just clears
    // classToDelete.
    classToDelete.value?.let { lecture ->
        AlertDialog(
            onDismissRequest = { classToDelete.value = null },
            title = { Text("Delete class?") },
            text = { Text(lecture.title) },
            confirmButton = {
                Button(onClick = {
                    viewModel.deleteLecture(lecture)
                    classToDelete.value = null
                }) { Text("Delete") }
            },
            dismissButton = { Button(onClick = { classToDelete.value = null }) { Text("Cancel") } }
        )
    }
}

/**
 * number only selects the numeric keyboard. It does not filter what is typed, so callers still
 * parse with toIntOrNull and supply fallbacks.
 */
@Composable
private fun AdminField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    number: Boolean = false,
    singleLine: Boolean = true
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = singleLine,
        keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * The whole row is the toggle target and carries the checkbox role. The Checkbox gets a null
 * onCheckedChange, so each tap is handled once, by the row.
 */
@Composable
private fun LiveCheckbox(isLive: MutableState<Boolean>) {
    Row(
        modifier = Modifier.toggleable(value = isLive.value, role = Role.Checkbox, onValueChange = { isLive.value = it }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = isLive.value, onCheckedChange = null)
        Text("Live", modifier = Modifier.padding(start = 8.dp))
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
}

/**
 * prefix is prepended to both labels. For example, "Whitelist " gives Whitelist Physical and
 * Whitelist Online, which keeps the two forms' chips distinguishable.
 */
@Composable
private fun TypeChips(selected: StudentType, prefix: String, onSelect: (StudentType) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = selected == StudentType.PHYSICAL, onClick = { onSelect(StudentType.PHYSICAL) }, label = { Text(prefix + "Physical") })
        FilterChip(selected = selected == StudentType.ONLINE, onClick = { onSelect(StudentType.ONLINE) }, label = { Text(prefix + "Online") })
    }
}

/**
 * Each field has a fallback on submit. An empty or non-numeric grade takes selectedGrade, so with
 * Grade 9 selected an empty field adds a Grade 9 class. A blank type becomes Theory, a bad week
 * becomes 1, a bad duration becomes 90, and a blank PDF URL becomes null. The fields keep their
 * text after the class is added.
 */
@Composable
private fun AddClassForm(viewModel: EScienceViewModel, selectedGrade: Int) {
    var title by remember { mutableStateOf("") }
    var grade by remember { mutableStateOf("") }
    var type by remember { mutableStateOf("Theory") }
    var week by remember { mutableStateOf("1") }
    var videoId by remember { mutableStateOf("") }
    var duration by remember { mutableStateOf("90") }
    var description by remember { mutableStateOf("") }
    // Kept as a MutableState object because LiveCheckbox writes to it directly.
    val isLive = remember { mutableStateOf(false) }
    var schedule by remember { mutableStateOf("") }
    var pdf by remember { mutableStateOf("") }

    SectionTitle("New class")
    AdminField("Title", title, { title = it })
    AdminField("Grade", grade, { grade = it }, number = true)
    AdminField("Type", type, { type = it })
    AdminField("Week", week, { week = it }, number = true)
    AdminField("YouTube link or ID", videoId, { videoId = it })
    AdminField("Duration (min)", duration, { duration = it }, number = true)
    AdminField("Description", description, { description = it }, singleLine = false)
    LiveCheckbox(isLive)
    AdminField("Schedule", schedule, { schedule = it })
    AdminField("PDF URL", pdf, { pdf = it })
    Button(onClick = {
        viewModel.addNewClass(
            title = title,
            grade = grade.toIntOrNull() ?: selectedGrade,
            classType = type.ifBlank { "Theory" },
            weekNumber = week.toIntOrNull() ?: 1,
            youtubeVideoId = videoId,
            description = description,
            durationMinutes = duration.toIntOrNull() ?: 90,
            isLive = isLive.value,
            scheduledTime = schedule,
            pdfUrl = pdf.ifBlank { null }
        )
    }) { Text("Add class") }
}

/**
 * newGrade is separate for each card. The button stays disabled until the text parses as an
 * integer, and onClick parses it again before calling updateStudentGrade.
 */
@Composable
private fun StudentCard(viewModel: EScienceViewModel, student: Student) {
    var newGrade by remember { mutableStateOf("") }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text("#${student.studentId} ${student.fullName}", fontWeight = FontWeight.Bold)
            Text("Grade ${student.grade} • ${student.studentType.name}")
            Text("WhatsApp: ${student.whatsappNumber}")
            // Card and device lines appear only when present; the device line prefers deviceModel
            // and falls back to deviceId.
            student.physicalCardNumber?.let { Text("Card: $it") }
            (student.deviceModel ?: student.deviceId)?.let { Text("Device: $it") }
            OutlinedTextField(
                value = newGrade,
                onValueChange = { newGrade = it },
                label = { Text("New grade") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = { newGrade.toIntOrNull()?.let { viewModel.updateStudentGrade(student.studentId, it) } },
                    enabled = newGrade.toIntOrNull() != null
                ) { Text("Change grade") }
                // Deletes immediately, with no confirmation step, unlike class deletion.
                Button(onClick = { viewModel.deleteStudent(student) }) { Text("Delete") }
            }
        }
    }
}

/**
 * Student ID and WhatsApp are passed as text even though they use the numeric keyboard. The grade
 * falls back to selectedGrade, the type starts as PHYSICAL, and a blank card number is sent as
 * null.
 */
@Composable
private fun RegisterStudentForm(viewModel: EScienceViewModel, selectedGrade: Int) {
    var studentId by remember { mutableStateOf("") }
    var fullName by remember { mutableStateOf("") }
    var grade by remember { mutableStateOf("") }
    var type by remember { mutableStateOf(StudentType.PHYSICAL) }
    var whatsapp by remember { mutableStateOf("") }
    var card by remember { mutableStateOf("") }

    SectionTitle("Register student")
    AdminField("Student ID", studentId, { studentId = it }, number = true)
    AdminField("Full name", fullName, { fullName = it })
    AdminField("Grade", grade, { grade = it }, number = true)
    TypeChips(type, "") { type = it }
    AdminField("WhatsApp number", whatsapp, { whatsapp = it }, number = true)
    AdminField("Card number", card, { card = it })
    Button(onClick = {
        viewModel.registerStudent(studentId, fullName, grade.toIntOrNull() ?: selectedGrade, type, whatsapp, card.ifBlank { null })
    }) { Text("Register") }
}

/**
 * The type starts as ONLINE, unlike in the register form. A blank card number becomes null, while
 * batch is sent exactly as typed, even when blank.
 */
@Composable
private fun WhitelistStudentForm(viewModel: EScienceViewModel) {
    var whatsapp by remember { mutableStateOf("") }
    var fullName by remember { mutableStateOf("") }
    var type by remember { mutableStateOf(StudentType.ONLINE) }
    var card by remember { mutableStateOf("") }
    var batch by remember { mutableStateOf("") }

    SectionTitle("Whitelist by WhatsApp")
    AdminField("Whitelist WhatsApp number", whatsapp, { whatsapp = it }, number = true)
    AdminField("Whitelist full name", fullName, { fullName = it })
    TypeChips(type, "Whitelist ") { type = it }
    AdminField("Whitelist card number", card, { card = it })
    AdminField("Batch", batch, { batch = it })
    Button(onClick = {
        viewModel.whitelistNewStudent(whatsapp, fullName, type, card.ifBlank { null }, batch)
    }) { Text("Whitelist") }
}

/**
 * Drops the decimal part only for whole amounts: 2500.0 prints as LKR 2500, while 2500.5 prints as
 * LKR 2500.5.
 */
private fun formatLkr(amount: Double): String =
    if (amount % 1.0 == 0.0) "LKR ${amount.toLong()}" else "LKR $amount"

/**
 * Approve and Reject are offered only while the record shown is PENDING; once a record with
 * another status arrives, they disappear. A blank note is sent as null.
 */
@Composable
private fun PaymentCard(viewModel: EScienceViewModel, payment: PaymentRecord) {
    var note by remember { mutableStateOf("") }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // Omits the (#id) part when studentId is blank.
            Text(
                if (payment.studentId.isBlank()) payment.studentName else "${payment.studentName} (#${payment.studentId})",
                fontWeight = FontWeight.Bold
            )
            Text(payment.month)
            Text(formatLkr(payment.amountLkr))
            Text(payment.paymentMethod.name)
            // Shown only when a slip reference exists; a missing bank name prints as empty text
            // after the bullet.
            payment.slipReferenceNumber?.let { ref -> Text("Ref: $ref • ${payment.slipBankName.orEmpty()}") }
            Text(payment.status.name)
            // Blank notes are hidden instead of showing as an empty line.
            payment.adminNotes?.takeIf { it.isNotBlank() }?.let { Text(it) }
            if (payment.status == PaymentStatus.PENDING) {
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    label = { Text("Admin note") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = {
                        viewModel.updatePaymentStatus(payment.id, PaymentStatus.APPROVED, note.ifBlank { null })
                    }) { Text("Approve") }
                    Button(onClick = {
                        viewModel.updatePaymentStatus(payment.id, PaymentStatus.REJECTED, note.ifBlank { null })
                    }) { Text("Reject") }
                }
            }
        }
    }
}

@Composable
private fun CardPaymentForm(viewModel: EScienceViewModel) {
    var cardNumber by remember { mutableStateOf("") }
    // The initial month comes from getCurrentMonth once, when the form first composes, and is not
    // refreshed afterwards.
    var month by remember { mutableStateOf(viewModel.getCurrentMonth()) }
    var amount by remember { mutableStateOf("2500") }

    SectionTitle("Approve physical card payment")
    AdminField("Card number", cardNumber, { cardNumber = it })
    AdminField("Month", month, { month = it })
    AdminField("Amount (LKR)", amount, { amount = it }, number = true)
    // An amount that does not parse falls back to 2500.0, the same value as the field's default.
    Button(onClick = {
        viewModel.approvePhysicalPaymentByCard(cardNumber, month = month, amountLkr = amount.toDoubleOrNull() ?: 2500.0)
    }) { Text("Approve card payment") }
}
