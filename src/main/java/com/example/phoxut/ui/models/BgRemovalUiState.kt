/*
 * Holds one immutable snapshot of the background-removal screen, so updates must build a new
 * instance, for example with copy. Defaults start in SELECTION with no image, bitmaps, error or
 * progress, brightness 0, and contrast and saturation 1.
 */
package com.example.phoxut.ui.models

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.Color

data class BgRemovalUiState(
    val state: BgRemovalState = BgRemovalState.SELECTION,
    val currentUri: Uri? = null,
    val originalBitmap: Bitmap? = null,
    val foregroundBitmap: Bitmap? = null,
    val processedBitmap: Bitmap? = null,
    val backgroundColor: Color = Color.Transparent,
    val isProcessing: Boolean = false,
    val error: String? = null,
    val processingProgress: Float = 0f,
    val processingStage: ProcessingStage = ProcessingStage.IDLE,
    val processingPreviewBitmap: Bitmap? = null,
    val brightness: Float = 0f,
    val contrast: Float = 1f,
    val saturation: Float = 1f
)
