/*
 * Builds one dark and one light Material 3 color scheme from the Color.kt constants.
 * MyApplicationTheme picks one of them by a flag and wraps the given content in MaterialTheme with
 * that scheme and the shared Typography. Any color roles left unset in either scheme keep the
 * defaults of darkColorScheme or lightColorScheme.
 */
package com.example.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * onBackground and onSurface share one value here, so text contrasts the same way on both layers.
 */
private val DarkColorScheme = darkColorScheme(
    primary = CrimsonPrimaryDark,
    onPrimary = Color.White,
    primaryContainer = CrimsonPrimaryContainerDark,
    onPrimaryContainer = OnCrimsonPrimaryContainerDark,
    secondary = ScienceAccentRed,
    onSecondary = Color.White,
    tertiary = ScienceAmber,
    background = DarkBackground,
    onBackground = Color(0xFFF0EDED),
    surface = DarkSurface,
    onSurface = Color(0xFFF0EDED),
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = Color(0xFFD7C1C4),
    outline = DarkOutline
)

private val LightColorScheme = lightColorScheme(
    primary = CrimsonPrimaryLight,
    onPrimary = Color.White,
    primaryContainer = CrimsonPrimaryContainerLight,
    onPrimaryContainer = OnCrimsonPrimaryContainerLight,
    secondary = ScienceDeepWine,
    onSecondary = Color.White,
    tertiary = ScienceAmber,
    background = LightBackground,
    onBackground = Color(0xFF191C1E),
    surface = LightSurface,
    onSurface = Color(0xFF191C1E),
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = Color(0xFF44474E),
    outline = LightOutline
)

/**
 * darkTheme defaults to false, so callers get the light scheme unless they pass true; nothing here
 * follows the system setting.
 */
@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme: ColorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
