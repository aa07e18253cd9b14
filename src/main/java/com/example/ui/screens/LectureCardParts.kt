/*
 * Supplies small building blocks for lecture cards. The badge and chip composables each draw one
 * bold 10 sp label through BadgeText, differing only in text and colour. The plain functions
 * return click lambdas that capture the lecture and state holders they are given and act only when
 * invoked, so a card can build them during composition without side effects. The edit and delete
 * actions only write into MutableState holders owned by the caller, while the live toggle and the
 * open action call the view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.Lecture
import com.example.ui.theme.CrimsonPrimaryLight
import com.example.ui.theme.ScienceGreen
import com.example.ui.theme.ScienceTeal
import com.example.ui.viewmodel.EScienceViewModel

// Badges, chips and click handlers of AdminPortalLectureCard and WebTeacherInterfaceCardContent.

/** One colour per grade; grade 0 (open to all grades) and any other value are grey. */
fun getGradeColor(grade: Int): Color = when (grade) {
    6 -> ScienceTeal
    7 -> ScienceGreen
    8 -> Color(0xFF1565C0)
    9 -> Color(0xFF6A1B9A)
    10 -> CrimsonPrimaryLight
    11 -> Color(0xFFEF6C00)
    else -> Color(0xFF546E7A)
}

/**
 * Only the exact string "Theory" gets the first colour. "Paper" and any other value, including
 * "theory" in lower case, get the second; TypeBadgeText and LectureTypeChip share this choice.
 */
private fun typeColor(lecture: Lecture) = if (lecture.classType == "Theory") Color(0xFF1565C0) else Color(0xFF6A1B9A)

@Composable
private fun BadgeText(text: String, color: Color) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        color = color
    )
}

@Composable
fun GradeBadgeText(lecture: Lecture) {
    // Grade 0 reads "All Grades" instead of "Grade 0". The colour still comes from getGradeColor,
    // so grade 0 takes the else colour.
    BadgeText(if (lecture.grade == 0) "All Grades" else "Grade ${lecture.grade}", getGradeColor(lecture.grade))
}

@Composable
fun TypeBadgeText(lecture: Lecture) {
    BadgeText(lecture.classType, typeColor(lecture))
}

@Composable
fun WeekBadgeText(lecture: Lecture) {
    // Week 1 is labelled free and drawn in ScienceGreen; every other week uses the theme's muted
    // onSurfaceVariant colour.
    if (lecture.weekNumber == 1) {
        BadgeText("Week 1 • Free", ScienceGreen)
    } else {
        BadgeText("Week ${lecture.weekNumber}", MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun LiveBadgeText() {
    // The text is white, so it shows only on a dark or coloured surface.
    BadgeText("LIVE", Color.White)
}

/**
 * Sends the opposite of lecture.isLive as it was when this lambda was made. A lecture with isLive
 * true sends false.
 */
fun toggleLiveAction(viewModel: EScienceViewModel, lecture: Lecture): () -> Unit = {
    viewModel.toggleLiveStatus(lecture, !lecture.isLive)
}

@Composable
fun LiveToggleLabel(lecture: Lecture) {
    // Both the text and its colour follow isLive: "End Live" in white while live, "Go Live" in the
    // muted theme colour otherwise.
    Text(
        text = if (lecture.isLive) "End Live" else "Go Live",
        fontSize = 11.sp,
        color = if (lecture.isLive) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * When invoked, copies each editable field of the lecture into the caller's form state.
 * durationMinutes becomes text and a null pdfNotesUrl becomes an empty string, so the text fields
 * always hold a String. classToEdit is assigned last, so the lecture is marked for editing only
 * after every field holds its values.
 */
fun editLectureAction(
    lecture: Lecture,
    classToEdit: MutableState<Lecture?>,
    editClassGrade: MutableIntState,
    editClassType: MutableState<String>,
    editClassTitle: MutableState<String>,
    editClassWeek: MutableIntState,
    editClassVideoId: MutableState<String>,
    editClassDuration: MutableState<String>,
    editClassDescription: MutableState<String>,
    editClassIsLive: MutableState<Boolean>,
    editClassScheduledTime: MutableState<String>,
    editClassPdfUrl: MutableState<String>
): () -> Unit = {
    editClassGrade.intValue = lecture.grade
    editClassType.value = lecture.classType
    editClassTitle.value = lecture.title
    editClassWeek.intValue = lecture.weekNumber
    editClassVideoId.value = lecture.youtubeVideoId
    editClassDuration.value = lecture.durationMinutes.toString()
    editClassDescription.value = lecture.description
    editClassIsLive.value = lecture.isLive
    editClassScheduledTime.value = lecture.scheduledTime
    editClassPdfUrl.value = lecture.pdfNotesUrl ?: ""
    classToEdit.value = lecture
}

@Composable
fun EditIconContent() {
    Icon(imageVector = Icons.Default.Edit, contentDescription = "Edit class")
}

/**
 * Only records which lecture is pending deletion; any removal is left to code that observes
 * classToDelete.
 */
fun deleteLectureAction(lecture: Lecture, classToDelete: MutableState<Lecture?>): () -> Unit = {
    classToDelete.value = lecture
}

@Composable
fun DeleteIconContent() {
    Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete class", tint = Color(0xFFD32F2F))
}

@Composable
fun LectureDetailsChip(lecture: Lecture) {
    // Shows the same text as GradeBadgeText but always in CrimsonPrimaryLight rather than the
    // per-grade colour.
    BadgeText(if (lecture.grade == 0) "All Grades" else "Grade ${lecture.grade}", CrimsonPrimaryLight)
}

@Composable
fun LectureTypeChip(lecture: Lecture) {
    BadgeText(lecture.classType, typeColor(lecture))
}

@Composable
fun LectureStatusChip(lecture: Lecture) {
    // The checks run in order, so a live lecture shows "LIVE" even in week 1. A week 1 lecture
    // that is not live reads "Week 1 • Free", and week 5 reads "Week 5".
    BadgeText(
        when {
            lecture.isLive -> "LIVE"
            lecture.weekNumber == 1 -> "Week 1 • Free"
            else -> "Week ${lecture.weekNumber}"
        },
        MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * A tap goes to the same attemptPlayLecture call that HomeScreen uses for its lecture cards.
 */
fun lectureClickAction(viewModel: EScienceViewModel, lecture: Lecture): () -> Unit = {
    viewModel.attemptPlayLecture(lecture)
}

@Composable
fun LectureInfoIcon() {
    Icon(imageVector = Icons.Default.Info, contentDescription = "Open class")
}
