/*
 * Shows the admin's web teacher portal: a title row whose Back button returns to the admin
 * console, a playback error when there is one, and one card per lecture in a scrolling list. The
 * lecture list and the error are StateFlows on the view model. They are collected as Compose
 * state, so the screen recomposes whenever either one emits. What each card shows is left to
 * WebTeacherInterfaceCardContent, which gets the view model and that card's lecture.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.Lecture
import com.example.ui.viewmodel.AppScreen
import com.example.ui.viewmodel.EScienceViewModel

@Composable
fun WebTeacherPortalScreen(viewModel: EScienceViewModel, modifier: Modifier = Modifier) {
    val lectures by viewModel.allLectures.collectAsState()
    val playbackError by viewModel.playbackError.collectAsState()

    Column(modifier = modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Web teacher portal", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Button(onClick = { viewModel.navigateTo(AppScreen.ADMIN_CONSOLE) }) { Text("Back") }
        }
        // Nothing is drawn while the error is null, so the list sits right under the title row.
        playbackError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // On an empty list the message shows above an empty LazyColumn, which still takes the
        // remaining height.
        if (lectures.isEmpty()) Text("No classes yet")
        // weight(1f) gives the list whatever height the Column has left, so it scrolls inside the
        // screen instead of pushing past it.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Read the list once here: this block re-runs on its own when the list changes, so the
            // count, key, content type and items must all come from the same snapshot.
            val list = lectures
            items(
                count = list.size,
                key = WebTeacherInterfaceItemKey({ (it as Lecture).id }, list),
                contentType = WebTeacherInterfaceItemContentType(WebTeacherInterfaceNullContentType, list)
            ) { index ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    WebTeacherInterfaceCardContent(viewModel, list[index])
                }
            }
        }
    }
}
