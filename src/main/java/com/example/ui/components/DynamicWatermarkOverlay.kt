/*
 * Draws a layered identity watermark over the content beneath it, built from a student's name and
 * contact number or id. A full-size Canvas tiles a rotated grid of faint text stamps. A pill badge
 * drifts across the area, moved by two independent infinite animations. A fixed label sits in the
 * bottom-right corner. All three layers use the same name and identifier, and nothing is drawn
 * when there is no student.
 */
package com.example.ui.components

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.Student

@Composable
fun DynamicWatermarkOverlay(
    student: Student?,
    sessionToken: String,
    modifier: Modifier = Modifier
) {
    // Returning here, before any animation is remembered, means a null student composes nothing
    // and no transition runs.
    if (student == null) return
    
    // A blank name falls back to a fixed label, so the stamps never show an empty name.
    val fullName = student.fullName.ifBlank { "eScience Student" }
    // The WhatsApp number is preferred, and a blank one falls back to the student id.
    val identifier = student.whatsappNumber.ifBlank { student.studentId }

    // X and Y use different periods and both reverse. X takes 44 s for a full round trip and Y
    // takes 32 s, so the badge's path only repeats after 352 s.
    val infiniteTransition = rememberInfiniteTransition(label = "watermark_drift")
    val animX by infiniteTransition.animateFloat(
        initialValue = 0.06f,
        targetValue = 0.58f,
        animationSpec = infiniteRepeatable(
            animation = tween(22000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "x_drift"
    )
    val animY by infiniteTransition.animateFloat(
        initialValue = 0.10f,
        targetValue = 0.65f,
        animationSpec = infiniteRepeatable(
            animation = tween(16000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "y_drift"
    )

    // BoxWithConstraints supplies maxWidth and maxHeight, which the badge offset multiplies by the
    // animated fractions. At 400 dp wide, X = 0.58 puts the badge's left edge at 232 dp.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Diagonal grid of faint identity stamps in the background
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .alpha(0.08f)
        ) {
            // The Paint is rebuilt on every draw pass. Its textSize is in raw pixels, not sp, so
            // stamps appear smaller on denser screens.
            val paint = Paint().apply {
                color = android.graphics.Color.WHITE
                textSize = 26f
                isAntiAlias = true
                typeface = Typeface.DEFAULT_BOLD
            }

            // Rotate overall canvas for diagonal watermark pattern
            drawContext.canvas.nativeCanvas.save()
            // Rotating by −22° about the centre tilts every stamp, and the save/restore pair keeps
            // the rotation to this grid only.
            drawContext.canvas.nativeCanvas.rotate(-22f, size.width / 2, size.height / 2)

            val watermarkText = "$fullName • $identifier [eScience]"
            // Steps are in pixels. On a 1080×2400 canvas, x runs from −200 to 1480 in steps of 400
            // (5 columns) and y from −200 to 2800 in steps of 110 (28 rows), giving 140 stamps.
            val xStep = 400
            val yStep = 110

            // The loops start 200 px before and end 400 px past each edge, so that after rotation
            // the tilted rows still reach the corners.
            for (xPos in -200..(size.width.toInt() + 400) step xStep) {
                for (yPos in -200..(size.height.toInt() + 400) step yStep) {
                    drawContext.canvas.nativeCanvas.drawText(
                        watermarkText,
                        xPos.toFloat(),
                        yPos.toFloat(),
                        paint
                    )
                }
            }
            // This must pair with the save above, or the rotation would stay on the canvas for
            // later drawing in this scope.
            drawContext.canvas.nativeCanvas.restore()
        }

        // Badge that drifts slowly across the screen
        Box(
            modifier = Modifier
                .offset(x = maxWidth * animX, y = maxHeight * animY)
                .alpha(0.35f)
                .background(
                    color = Color.Black.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(20.dp)
                )
                .border(
                    width = 1.dp,
                    color = Color.White.copy(alpha = 0.2f),
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Opacities multiply: the badge's 0.35 alpha over a black fill at 0.5 leaves the
            // backing at about 0.175.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    imageVector = Icons.Default.Shield,
                    contentDescription = "Protected",
                    modifier = Modifier.size(11.dp),
                    tint = Color(0xFF38BDF8)
                )
                Spacer(modifier = Modifier.width(5.dp))
                // The badge shows the name and identifier without the bracketed suffix that the
                // tiled stamps carry.
                Text(
                    text = "$fullName • $identifier",
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Static bottom-right watermark corner label
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(8.dp)
                .alpha(0.55f)
                .background(
                    color = Color.Black.copy(alpha = 0.6f),
                    shape = RoundedCornerShape(6.dp)
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The corner label is anchored with align(BottomEnd) in the outer box, so it does not
            // use the animated values.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    imageVector = Icons.Default.Shield,
                    contentDescription = "Secure Stream",
                    modifier = Modifier.size(10.dp),
                    tint = Color(0xFF4CAF50)
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = "$fullName • $identifier",
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}
