/*
 * Builds the student home page from the view model's state flows. Each flow is collected into
 * Compose state, so a new value from the view model redraws the page. Buttons and chips only
 * forward events to the view model: navigation, sync, theme, logout, the class-type filter and
 * lecture playback. The screen keeps no state of its own apart from its scroll position. It
 * scrolls as one column: actions, student header, feedback row, filter chips, lecture cards and
 * test results, with pct and num formatting the result numbers.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.Lecture
import com.example.ui.theme.CrimsonPrimaryLight
import com.example.ui.viewmodel.AppScreen
import com.example.ui.viewmodel.EScienceViewModel
import java.util.Locale

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HomeScreen(viewModel: EScienceViewModel, modifier: Modifier = Modifier) {
    val student by viewModel.loggedInStudent.collectAsState()
    val lectures by viewModel.lectures.collectAsState()
    val classType by viewModel.selectedClassType.collectAsState()
    val playbackError by viewModel.playbackError.collectAsState()
    val isLoadingEvaluations by viewModel.isLoadingEvaluations.collectAsState()
    val summary by viewModel.studentEvaluationSummary.collectAsState()
    val evaluations by viewModel.studentEvaluations.collectAsState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { viewModel.navigateTo(AppScreen.PAYMENTS) }) { Text("Payments") }
            Button(onClick = { viewModel.navigateTo(AppScreen.LIVE_SESSION) }) { Text("Live classes") }
            OutlinedButton(onClick = { viewModel.refreshFromRemoteServer(userInitiated = true) }) { Text("Sync now") }
            OutlinedButton(onClick = { viewModel.toggleTheme() }) { Text("Theme") }
            OutlinedButton(onClick = { viewModel.logout() }) { Text("Logout") }
        }

        // The delegated property is copied to a plain local so Kotlin can smart-cast it to
        // non-null in the else branch; delegated locals cannot be smart-cast.
        val s = student
        // While no student is held, a single loading line stands in for the whole header.
        if (s == null) {
            Text("Loading student...")
        } else {
            Text(s.fullName, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text("Grade ${s.grade}")
            Text(s.batch, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        FeedbackRow(viewModel)

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chip labels double as the filter values. The same string is sent to
            // setClassTypeFilter and compared with selectedClassType, so a chip is highlighted
            // only when the stored filter equals its label exactly.
            listOf("All", "Theory", "Paper").forEach { type ->
                FilterChip(
                    selected = classType == type,
                    onClick = { viewModel.setClassTypeFilter(type) },
                    label = { Text(type) }
                )
            }
        }

        // Nothing is drawn while the error is null.
        playbackError?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        Text("Classes", style = MaterialTheme.typography.titleMedium)
        if (lectures.isEmpty()) Text("No classes yet")
        // Each card's lambda captures its own lecture, so a tap asks the view model to play
        // exactly that lecture.
        lectures.forEach { lecture -> LectureItem(lecture) { viewModel.attemptPlayLecture(lecture) } }

        Text("Test results", style = MaterialTheme.typography.titleMedium)
        // The spinner is drawn alongside the summary and cards, not instead of them, so results
        // already held stay visible during a reload.
        if (isLoadingEvaluations) CircularProgressIndicator()
        summary?.let {
            // With overallAverage 78.456, pct gives "78.5", so the line starts "Average: 78.5%".
            Text("Average: ${pct(it.overallAverage)}% • Grade ${it.overallGrade} • ${it.totalTests} tests")
        }
        evaluations.forEach { e ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text(e.title, fontWeight = FontWeight.Bold)
                    // num drops a zero fraction, so marks 45.0 of 50.0 print as "45/50", while
                    // 42.5 stays "42.5".
                    Text("${num(e.marks)}/${num(e.maxMarks)}")
                    Text("${pct(e.percentage)}%")
                    Text(e.gradeLetter)
                    Text("Rank ${e.classRank} of ${e.totalStudentsTested}")
                }
            }
        }
    }
}

@Composable
private fun LectureItem(lecture: Lecture, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title the spare width and pushes the LIVE label to the
                // row's end; that label is drawn only when isLive is true.
                Text(lecture.title, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                if (lecture.isLive) Text("LIVE", color = CrimsonPrimaryLight, fontWeight = FontWeight.Bold)
            }
            Text(lecture.classType)
            Text("Week ${lecture.weekNumber}")
            Text("${lecture.durationMinutes} min")
        }
    }
}

/**
 * Locale.US keeps a dot as the decimal separator whatever the device locale. One decimal place is
 * kept, so 78.456 becomes "78.5" and 80.0 becomes "80.0".
 */
private fun pct(value: Double): String = String.format(Locale.US, "%.1f", value)

/**
 * A value with no fractional part prints as a whole number through toLong, so 45.0 gives "45".
 * Anything else uses Double.toString, so 42.5 gives "42.5".
 */
private fun num(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

/** The view model's last action message with an OK that clears it; shown on HOME, PAYMENTS and the admin console. */
@Composable
fun FeedbackRow(viewModel: EScienceViewModel) {
    val feedback by viewModel.actionFeedbackMessage.collectAsState()
    // When the message is null the row takes no space at all.
    feedback?.let { msg ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The message takes the free width so the OK button stays at the right edge.
            Text(msg, modifier = Modifier.weight(1f))
            TextButton(onClick = { viewModel.clearFeedbackMessage() }) { Text("OK") }
        }
    }
}
