/*
 * Enhances a base bitmap at a fixed strength of 0.7, then puts the result into the display state
 * on the main thread.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.example.phoxut.utils.ImageEnhancer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun enhanceAndShow(
    base: Bitmap,
    currentDisplayBitmap: MutableState<Bitmap?>
) {
    val enhancedBitmap = ImageEnhancer.enhance(base, 0.7f)
    withContext(Dispatchers.Main) {
        currentDisplayBitmap.value = enhancedBitmap
    }
}
