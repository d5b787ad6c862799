/*
 * Holds one text item's offset, colour, size and font family.
 */
package com.example.phoxut.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * The default id is the clock in milliseconds, so two overlays made in one millisecond share it.
 */
data class TextOverlay(
    val id: Long = System.currentTimeMillis(),
    val text: String,
    val offset: Offset = Offset.Zero,
    val color: Color = Color.White,
    val fontSize: Float = 30f,
    val fontFamily: FontFamily = FontFamily.SansSerif
)
