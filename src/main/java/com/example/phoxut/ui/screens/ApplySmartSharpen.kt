package com.example.phoxut.ui.screens

import android.graphics.Bitmap

/**
 * Unsharp mask: each channel moves away from its 3x3 neighbourhood mean by up to twice the
 * difference at intensity 1. Returns a new bitmap and leaves this one as it is, or null when this
 * one is recycled: the pixels are read under this bitmap's lock, so whoever recycles it under that
 * lock from another thread never does so in the middle of the read.
 */
fun Bitmap.applySmartSharpen(intensity: Float): Bitmap? {
    val w = width
    val h = height
    val src = IntArray(w * h)
    synchronized(this) {
        if (isRecycled) return null
        getPixels(src, 0, w, 0, 0, w, h)
    }
    val out = IntArray(w * h)
    val amount = 2f * intensity.coerceIn(0f, 1f)
    for (y in 0 until h) {
        for (x in 0 until w) {
            var r = 0; var g = 0; var b = 0; var n = 0
            for (ny in maxOf(0, y - 1)..minOf(h - 1, y + 1)) {
                for (nx in maxOf(0, x - 1)..minOf(w - 1, x + 1)) {
                    val p = src[ny * w + nx]
                    r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF; n++
                }
            }
            val p = src[y * w + x]
            out[y * w + x] = (p and 0xFF000000.toInt()) or
                (sharpen((p shr 16) and 0xFF, r.toFloat() / n, amount) shl 16) or
                (sharpen((p shr 8) and 0xFF, g.toFloat() / n, amount) shl 8) or
                sharpen(p and 0xFF, b.toFloat() / n, amount)
        }
    }
    return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(out, 0, w, 0, 0, w, h) }
}

private fun sharpen(value: Int, mean: Float, amount: Float) = (value + amount * (value - mean)).toInt().coerceIn(0, 255)
