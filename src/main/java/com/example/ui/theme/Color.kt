/*
 * Declares fixed color constants, mostly in light and dark pairs, which the color schemes in
 * Theme.kt pick from to build the app's palette.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val CrimsonPrimaryLight = Color(0xFFC62828)
val CrimsonPrimaryDark = Color(0xFFFF5252)
val CrimsonPrimaryContainerLight = Color(0xFFFFEBEE)
val CrimsonPrimaryContainerDark = Color(0xFF5D000A)
val OnCrimsonPrimaryContainerLight = Color(0xFF5F0008)
val OnCrimsonPrimaryContainerDark = Color(0xFFFFCDD2)

/**
 * In the shown schemes, ScienceAccentRed is the dark secondary, ScienceDeepWine the light
 * secondary, and ScienceAmber the tertiary of both.
 */
val ScienceAccentRed = Color(0xFFE53935)
val ScienceDeepWine = Color(0xFF8E0000)
val ScienceAmber = Color(0xFFFFB300)
val ScienceGreen = Color(0xFF2E7D32)
val ScienceTeal = Color(0xFF00897B)

val DarkBackground = Color(0xFF141213)
val DarkSurface = Color(0xFF1E1A1B)
val DarkSurfaceVariant = Color(0xFF2B2325)
val DarkOutline = Color(0xFF4A3B3E)

val LightBackground = Color(0xFFF8F9FA)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFF1F3F5)
val LightOutline = Color(0xFFDEE2E6)
