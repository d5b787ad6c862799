/*
 * Publishes a newly blurred bitmap as the current base processed bitmap.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

suspend fun updateBaseProcessedBitmap(newBlur: Bitmap, baseProcessedBitmap: MutableState<Bitmap?>) {
    baseProcessedBitmap.value = newBlur
}
