/*
 * Builds a blurred composite from the foreground and original bitmaps at the current blur
 * strength, then publishes it to the Compose state on the main thread.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.example.phoxut.utils.MODNetProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun compositeBlurUpdate(
    foregroundBitmap: Bitmap,
    originalBitmap: Bitmap,
    blurIntensity: MutableFloatState,
    baseProcessedBitmap: MutableState<Bitmap?>
) {
    val newCompositeBitmap = MODNetProcessor.compositeBlur(
        foregroundBitmap,
        originalBitmap,
        blurIntensity.floatValue.toInt()
    )

    withContext(Dispatchers.Main) {
        baseProcessedBitmap.value = newCompositeBitmap
    }
}
