/*
 * Lays out one lecture as a card row: a weighted column holding three tinted chips, the title and
 * the video ID line, beside an info icon button. The lecture feeds every chip and text, while the
 * viewModel is only handed on to the click action.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.Lecture
import com.example.ui.theme.CrimsonPrimaryLight
import com.example.ui.viewmodel.EScienceViewModel

@Composable
internal fun ColumnScope.WebTeacherInterfaceCardContent(
    viewModel: EScienceViewModel,
    lecture: Lecture,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives this column all the width left after the icon button, which keeps the
        // button pinned at the far right.
        Column(modifier = Modifier.weight(1f)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = CrimsonPrimaryLight.copy(alpha = 0.15f)
                ) {
                    LectureDetailsChip(lecture)
                }
                // The type chip's tint uses one color when classType equals exactly "Theory" and
                // another for any other value, including other casings; both are at 15% alpha.
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(if (lecture.classType == "Theory") 0xFF1565C0 else 0xFF6A1B9A).copy(alpha = 0.15f)
                ) {
                    LectureTypeChip(lecture)
                }
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    LectureStatusChip(lecture)
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = lecture.title, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // The youtubeVideoId is interpolated as-is, so an empty ID still renders the
            // surrounding label.
            Text(text = "YouTube ID: ${lecture.youtubeVideoId} [PROTECTED EMBED ONLY]", fontSize = 11.sp, color = MaterialTheme.colorScheme.primary)
        }
        // Because remember is keyed on viewModel and lecture, the same click handler is reused
        // across recompositions and rebuilt only when either key changes.
        IconButton(onClick = remember(viewModel, lecture) { lectureClickAction(viewModel, lecture) }) {
            LectureInfoIcon()
        }
    }
}
