/*
 * Shows a timed splash screen that animates a layered circular logo and title text into view, then
 * asks the view model to move to the next screen. A one-shot coroutine effect runs the entrance
 * animations in sequence and waits. It then calls navigateTo with HOME or LOGIN, depending on
 * whether the view model currently holds a logged-in student. Alongside it, an infinite transition
 * pulses the glow behind the logo until the screen leaves composition. The screen keeps no state
 * of its own beyond these animation holders.
 */
package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.CrimsonPrimaryDark
import com.example.ui.theme.CrimsonPrimaryLight
import com.example.ui.theme.ScienceAccentRed
import com.example.ui.viewmodel.AppScreen
import com.example.ui.viewmodel.EScienceViewModel
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(viewModel: EScienceViewModel, modifier: Modifier = Modifier) {
    // Because of the by delegate, each read of student fetches the state's current value, so the
    // check inside the effect sees the student as it is after the wait, not as it was at first
    // composition.
    val student by viewModel.loggedInStudent.collectAsState()

    // Both animatables are remembered, so recompositions during the animation do not reset them to
    // 0.8 and 0; only the effect below drives them upward.
    val scaleAnim = remember { Animatable(0.8f) }
    val alphaAnim = remember { Animatable(0f) }

    // Pulse animation for logo border rings
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Runs from 1 to 1.06 over 1200 ms and back again, so one full pulse takes 2400 ms. At the
    // peak, 180 dp times 1.06 is 190.8 dp, but size respects the 190 dp parent, so the glow tops
    // out at 190 dp.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.06f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse_scale"
    )

    // Keyed on Unit, the block starts once when the screen enters composition and is cancelled if
    // it leaves early, in which case no navigation call is made.
    LaunchedEffect(Unit) {
        // animateTo suspends until it finishes, so the steps run one after another: 800 ms of
        // scaling, then 600 ms of fading, then a 2200 ms hold. That is about 3.6 s before
        // navigation.
        scaleAnim.animateTo(1f, tween(800, easing = FastOutSlowInEasing))
        alphaAnim.animateTo(1f, tween(600))
        delay(2200)

        // Target navigation route
        if (student != null) {
            // A non-null student goes straight to HOME, and null falls through to LOGIN; this is
            // the only place the screen navigates.
            viewModel.navigateTo(AppScreen.HOME)
        } else {
            viewModel.navigateTo(AppScreen.LOGIN)
        }
    }
    
    // The vertical gradient fills the whole screen behind the centred content, and the content
    // column itself is sized only by its children plus 24 dp of padding.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF2B0007), Color(0xFF140205), Color(0xFF0F172A))
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // Scaling the whole column makes the logo and all text grow together from 80% to full
        // size, and they then fade in together.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .scale(scaleAnim.value)
                .alpha(alphaAnim.value),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // LOGO CONTAINER with advanced beautification rings
            Box(
                modifier = Modifier.size(190.dp),
                contentAlignment = Alignment.Center
            ) {
                // Outer highly transparent pulsing glow
                Box(
                    modifier = Modifier
                        .size(180.dp * pulseScale)
                        .clip(CircleShape)
                        .background(CrimsonPrimaryLight.copy(alpha = 0.22f))
                )

                // Red sweep gradient ring
                Box(
                    modifier = Modifier
                        .size(165.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.sweepGradient(
                                listOf(
                                    CrimsonPrimaryLight, // Red
                                    CrimsonPrimaryDark, // Light red
                                    Color(0xFFD32F2F), // Dark red
                                    CrimsonPrimaryLight // Red loop
                                )
                            )
                        )
                )

                // White solid layer
                Box(
                    modifier = Modifier
                        .size(154.dp)
                        .clip(CircleShape)
                        .background(Color.White)
                        .border(3.dp, Color.White, CircleShape)
                        .padding(4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The image sits on three stacked circles drawn in order: a 180 dp glow, a 165
                    // dp sweep ring and a 154 dp white disc. That leaves 5.5 dp of ring visible on
                    // each side. The 4 dp padding gives the image a 146 dp square, and Fit scales
                    // it to fit inside without cropping.
                    Image(
                        painter = painterResource(R.drawable.app_logo),
                        contentDescription = "Dana Fielding",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }
            }
            
            // Fixed spacers set the vertical gaps between the logo, title, badge, subtitle and
            // loading row; they shrink and grow with the column's scale.
            Spacer(Modifier.height(26.dp))
            Text(
                "eScience",
                color = Color.White,
                fontSize = 38.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.2.sp
            )
            Spacer(Modifier.height(6.dp))
            
            // The Surface draws a pill-shaped badge with a 20 dp corner radius, a translucent fill
            // and a 1 dp half-transparent border around the label.
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = CrimsonPrimaryLight.copy(alpha = 0.25f),
                border = BorderStroke(1.dp, ScienceAccentRed.copy(alpha = 0.5f))
            ) {
                Text(
                    "Dana Fielding",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp)
                )
            }
            
            Spacer(Modifier.height(10.dp))
            Text(
                "Grades 6 – 11 Science • Theory & Paper Classes",
                color = Color(0xFF94A3B8),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            
            // The larger 40 dp gap separates the text group above from the loading row.
            Spacer(Modifier.height(40.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // With no progress value, this indicator spins indefinitely. It runs only while
                // the splash is shown and is not linked to any loading work in this screen.
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color(0xFFEF5350),
                    strokeWidth = 2.dp
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    "Connecting to eScience Learning Hub...",
                    color = Color(0xFFCBD5E1),
                    fontSize = 11.sp
                )
            }
        }
    }
}
