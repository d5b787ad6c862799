// Stand-in for ML Kit's InputImage: the real class wraps camera frames and bitmaps for ML Kit's
// native detectors; this one only holds an upright bitmap for the pixel-based stand-in detectors.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(internal val bitmap: Bitmap) {

    companion object {
        /**
         * [rotationDegrees] (0, 90, 180 or 270) is how far the bitmap must turn clockwise to be
         * upright; the detectors see the turned image, as with ML Kit.
         */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            require(rotationDegrees % 90 == 0) { "rotationDegrees must be 0, 90, 180 or 270" }
            val quarterTurns = ((rotationDegrees / 90) % 4 + 4) % 4
            if (quarterTurns == 0) return InputImage(bitmap)
            // Turned by moving pixels, so it works the same in every graphics mode.
            val w = bitmap.width
            val h = bitmap.height
            val src = IntArray(w * h)
            bitmap.getPixels(src, 0, w, 0, 0, w, h)
            val outW = if (quarterTurns == 2) w else h
            val outH = if (quarterTurns == 2) h else w
            val out = IntArray(w * h)
            for (y in 0 until h) for (x in 0 until w) {
                val (nx, ny) = when (quarterTurns) {
                    1 -> h - 1 - y to x
                    2 -> w - 1 - x to h - 1 - y
                    else -> y to w - 1 - x
                }
                out[ny * outW + nx] = src[y * w + x]
            }
            val turned = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
            turned.setPixels(out, 0, outW, 0, 0, outW, outH)
            return InputImage(turned)
        }
    }
}
