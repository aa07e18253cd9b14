/*
 * Renders one lecture as an admin card: a header row of tinted badges for grade, class type, week
 * and live state beside action buttons, followed by the title, an optional description, the video
 * id with duration, and a pricing label. The card keeps no state of its own. The edit and delete
 * buttons hand the lecture to editLectureAction and deleteLectureAction together with state
 * holders owned by the caller. The live toggle goes through toggleLiveAction with the view model.
 * Each click handler is wrapped in remember, so it is rebuilt only when its keys change.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.Lecture
import com.example.ui.theme.CrimsonPrimaryLight
import com.example.ui.theme.ScienceGreen
import com.example.ui.viewmodel.EScienceViewModel

/**
 * Declared as an extension on ColumnScope, so it can only be called from inside a Column's content
 * block.
 */
@Composable
fun ColumnScope.AdminPortalLectureCard(
    lecture: Lecture,
    viewModel: EScienceViewModel,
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
    editClassPdfUrl: MutableState<String>,
    classToDelete: MutableState<Lecture?>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        // Row with badges and actions
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Badge tints follow the lecture's fields: the grade badge uses getGradeColor at 15%
            // alpha. The type badge is blue only when classType is exactly "Theory"; any other
            // value, including an empty string or a different case, gets purple. The week badge is
            // light green only for week 1.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Grade label
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = getGradeColor(lecture.grade).copy(alpha = 0.15f)
                ) {
                    GradeBadgeText(lecture)
                }

                // Type label
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = (if (lecture.classType == "Theory") Color(0xFF1565C0) else Color(0xFF6A1B9A)).copy(alpha = 0.15f)
                ) {
                    TypeBadgeText(lecture)
                }

                // Week tag
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = if (lecture.weekNumber == 1) Color(0xFFE8F5E9) else MaterialTheme.colorScheme.surfaceVariant
                ) {
                    WeekBadgeText(lecture)
                }

                // The live badge is added only while isLive is true and leaves no placeholder, so
                // the row is one badge shorter for lectures that are not live.
                if (lecture.isLive) {
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = CrimsonPrimaryLight
                    ) {
                        LiveBadgeText()
                    }
                }
            }

            // Action buttons
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The button turns red while the lecture is live and uses surfaceVariant
                // otherwise. Because the handler is remembered with both viewModel and lecture as
                // keys, a new Lecture instance rebuilds it, so the action works from the lecture
                // as currently shown.
                Button(
                    onClick = remember(viewModel, lecture) { toggleLiveAction(viewModel, lecture) },
                    modifier = Modifier.height(28.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (lecture.isLive) Color(0xFFD32F2F) else MaterialTheme.colorScheme.surfaceVariant),
                    shape = RoundedCornerShape(6.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    LiveToggleLabel(lecture)
                }

                IconButton(
                    onClick = remember(lecture) {
                        // Passes the lecture and the caller's eleven holders: the one that names
                        // the class being edited and the ten form fields. The remember key is only
                        // the lecture, so the handler is rebuilt when the lecture changes, not
                        // when a different set of holders is passed.
                        editLectureAction(
                            lecture, classToEdit, editClassGrade, editClassType, editClassTitle,
                            editClassWeek, editClassVideoId, editClassDuration, editClassDescription,
                            editClassIsLive, editClassScheduledTime, editClassPdfUrl
                        )
                    },
                    modifier = Modifier.size(32.dp)
                ) {
                    EditIconContent()
                }

                // Gives the lecture and the caller's classToDelete holder to deleteLectureAction;
                // nothing is removed directly from this card.
                IconButton(
                    onClick = remember(lecture) { deleteLectureAction(lecture, classToDelete) },
                    modifier = Modifier.size(32.dp)
                ) {
                    DeleteIconContent()
                }
            }
        }

        Spacer(modifier = Modifier.height(6.dp))
        Text(text = lecture.title, fontWeight = FontWeight.Bold, fontSize = 14.sp)
        Spacer(modifier = Modifier.height(4.dp))
        // A blank or whitespace-only description skips both the text and its trailing spacer. A
        // longer description is cut off after two lines.
        if (lecture.description.isNotBlank()) {
            Text(text = lecture.description, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
            Spacer(modifier = Modifier.height(4.dp))
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Duration is printed as the raw minute count followed by "m", so a lecture with
            // durationMinutes 45 shows "45m".
            Text(text = "YouTube ID: ${lecture.youtubeVideoId} • ${lecture.durationMinutes}m", fontSize = 11.sp, color = MaterialTheme.colorScheme.primary, fontFamily = FontFamily.Monospace)
            // Only week 1 is labelled as a free preview, in green. Every other weekNumber,
            // including 0 or negatives, shows "Payment Required" in orange, matching the week
            // badge's green tint for week 1.
            Text(text = if (lecture.weekNumber == 1) "100% Free Preview" else "Payment Required", fontSize = 10.sp, color = if (lecture.weekNumber == 1) ScienceGreen else Color(0xFFEF6C00), fontWeight = FontWeight.SemiBold)
        }
    }
}
