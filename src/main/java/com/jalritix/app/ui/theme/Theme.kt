/*
 * Builds the app's Material 3 theme. There are two fixed colour schemes built from the palette,
 * one light and one dark. A boolean picks one, and by default it follows the system dark-mode
 * setting. The chosen scheme goes to MaterialTheme together with Shapes and Typography, which then
 * supplies them to the wrapped content.
 */
package com.jalritix.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Each colour role is paired with a contrasting "on" role for content drawn on it. For example,
 * primary Blue700 carries White text, and background Slate50 carries Slate900 text.
 */
private val LightColors = lightColorScheme(
    primary = Blue700,
    onPrimary = White,
    primaryContainer = Blue100,
    onPrimaryContainer = Blue900,
    secondary = Slate700,
    onSecondary = White,
    secondaryContainer = Slate200,
    onSecondaryContainer = Slate900,
    tertiary = Amber600,
    onTertiary = White,
    tertiaryContainer = Amber100,
    onTertiaryContainer = Amber900,
    background = Slate50,
    onBackground = Slate900,
    surface = White,
    onSurface = Slate900,
    surfaceVariant = Slate100,
    onSurfaceVariant = Slate600,
    outline = Slate300,
    outlineVariant = Slate200,
    error = Red600,
    onError = White,
    errorContainer = Red100,
    onErrorContainer = Red900,
    scrim = Black
)

/**
 * Flips the light scheme's ramps. Accent roles use lighter tints (Blue400, Amber500, Red400) with
 * Slate950 content on them, while background and surface use the darkest slates.
 */
private val DarkColors = darkColorScheme(
    primary = Blue400,
    onPrimary = Slate950,
    primaryContainer = Blue800,
    onPrimaryContainer = Blue100,
    secondary = Slate300,
    onSecondary = Slate950,
    secondaryContainer = Slate700,
    onSecondaryContainer = Slate100,
    tertiary = Amber500,
    onTertiary = Slate950,
    tertiaryContainer = Amber900,
    onTertiaryContainer = Amber100,
    background = Slate950,
    onBackground = Slate100,
    surface = Slate900,
    onSurface = Slate100,
    surfaceVariant = Slate800,
    onSurfaceVariant = Slate300,
    outline = Slate600,
    outlineVariant = Slate700,
    error = Red400,
    onError = Slate950,
    errorContainer = Red900,
    onErrorContainer = Red200,
    scrim = Black
)

// Por defecto el esquema sigue al modo oscuro del sistema.
@Composable
fun JalriTixTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Callers can pass darkTheme to override the system setting. For example, true always selects
    // DarkColors even when the device is in light mode.
    val colorScheme = if (darkTheme) DarkColors else LightColors
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = Shapes,
        typography = Typography,
        content = content
    )
}
