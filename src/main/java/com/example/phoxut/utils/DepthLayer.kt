/*
 * Holds a mask bitmap with its average depth and a foreground flag.
 */
package com.example.phoxut.utils

import android.graphics.Bitmap

data class DepthLayer(
    val maskBitmap: Bitmap,
    val averageDepth: Float,
    val isForeground: Boolean
)
