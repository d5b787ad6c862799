/*
 * Shared colours for the theme schemes and the passport screen's buttons.
 */
package com.example.phoxut.ui.theme

import androidx.compose.ui.graphics.Color

val DeepBlue = Color(0xFF1A237E)
val VioletAccent = Color(0xFF7C4DFF)
val White = Color(0xFFFFFFFF)
