/*
 * Lists the view model's live classes as cards, each with a Join button, together with any
 * playback error and a Back button to HOME. Join prefers the lecture's own liveClassUrl, opened
 * through the platform URI handler. When that URL is null or blank it falls back to the view
 * model's attemptPlayLecture.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.viewmodel.AppScreen
import com.example.ui.viewmodel.EScienceViewModel

@Composable
fun LiveSessionScreen(viewModel: EScienceViewModel, modifier: Modifier = Modifier) {
    val liveClasses by viewModel.liveClasses.collectAsState()
    val playbackError by viewModel.playbackError.collectAsState()
    // The handler is read here during composition because a CompositionLocal cannot be read inside
    // the non-composable click lambda.
    val uriHandler = LocalUriHandler.current

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        OutlinedButton(onClick = { viewModel.navigateTo(AppScreen.HOME) }) { Text("Back") }
        Text("Live classes", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        playbackError?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        // With no classes only this message appears; otherwise only the cards do.
        if (liveClasses.isEmpty()) Text("No live classes right now")
        liveClasses.forEach { lecture ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(lecture.title, fontWeight = FontWeight.Bold)
                    Text(lecture.scheduledTime)
                    // The grade is printed as stored, so a lecture with grade 0 shows "Grade 0".
                    Text("Grade ${lecture.grade}")
                    Button(onClick = {
                        val url = lecture.liveClassUrl
                        if (!url.isNullOrBlank()) {
                            // The URL is trimmed before opening. runCatching discards any
                            // exception, for example when no app can handle the link, so a failed
                            // open has no visible effect.
                            runCatching { uriHandler.openUri(url.trim()) }
                        } else {
                            viewModel.attemptPlayLecture(lecture)
                        }
                    }) { Text("Join") }
                }
            }
        }
    }
}
