package com.example.phoxut.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = DeepBlue,
    secondary = VioletAccent,
    background = Color(0xFFF8F9FF),
    surface = White
)

// The screens' DeepBlue and VioletAccent buttons take their label colour from onPrimary, so it
// stays white; secondary is a lighter violet that reads as text on the dark background.
private val DarkColors = darkColorScheme(
    primary = Color(0xFF9FA8DA),
    onPrimary = White,
    secondary = Color(0xFFB388FF),
    background = Color(0xFF121212),
    surface = Color(0xFF1E1E1E)
)

@Composable
fun PhoxutTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
