// Shared by the ML Kit stand-ins (segmentation and object detection), which have no models here:
// "foreground" is whatever differs in colour from the colour that dominates the image border.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import kotlin.math.sqrt

/** Colour distances (ARGB, 0..510) below this are background: confidence 0. */
private const val BACKGROUND_DISTANCE = 40f

/** Colour distances above this are foreground: confidence 1; in between a smooth ramp. */
private const val FOREGROUND_DISTANCE = 110f

/**
 * One confidence in 0..1 per pixel, row by row: how far the pixel's colour (alpha included) is
 * from the dominant border colour, eased between the two thresholds above.
 */
internal fun foregroundConfidence(bitmap: Bitmap): FloatArray {
    val w = bitmap.width
    val h = bitmap.height
    val pixels = IntArray(w * h)
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
    val border = dominantBorderColour(pixels, w, h)
    val ba = (border ushr 24) and 0xFF
    val br = (border shr 16) and 0xFF
    val bg = (border shr 8) and 0xFF
    val bb = border and 0xFF
    return FloatArray(pixels.size) { i ->
        val p = pixels[i]
        val da = ((p ushr 24) and 0xFF) - ba
        val dr = ((p shr 16) and 0xFF) - br
        val dg = ((p shr 8) and 0xFF) - bg
        val db = (p and 0xFF) - bb
        val distance = sqrt((da * da + dr * dr + dg * dg + db * db).toFloat())
        val t = ((distance - BACKGROUND_DISTANCE) / (FOREGROUND_DISTANCE - BACKGROUND_DISTANCE)).coerceIn(0f, 1f)
        t * t * (3f - 2f * t)
    }
}

/**
 * The most common colour on the outermost ring of pixels: border pixels are counted in coarse
 * buckets (16 levels a channel), and the pixels of the fullest bucket are averaged.
 */
private fun dominantBorderColour(pixels: IntArray, w: Int, h: Int): Int {
    val borderIndices = ArrayList<Int>(2 * (w + h))
    for (x in 0 until w) {
        borderIndices.add(x)
        if (h > 1) borderIndices.add((h - 1) * w + x)
    }
    for (y in 1 until h - 1) {
        borderIndices.add(y * w)
        if (w > 1) borderIndices.add(y * w + w - 1)
    }
    fun bucket(p: Int): Int =
        ((p ushr 28) shl 12) or (((p shr 20) and 0xF) shl 8) or (((p shr 12) and 0xF) shl 4) or ((p shr 4) and 0xF)

    val counts = HashMap<Int, Int>()
    for (i in borderIndices) counts.merge(bucket(pixels[i]), 1, Int::plus)
    val top = counts.maxByOrNull { it.value }?.key ?: return 0
    var a = 0L; var r = 0L; var g = 0L; var b = 0L; var n = 0L
    for (i in borderIndices) {
        val p = pixels[i]
        if (bucket(p) != top) continue
        a += (p ushr 24) and 0xFF; r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
        n++
    }
    return ((a / n).toInt() shl 24) or ((r / n).toInt() shl 16) or ((g / n).toInt() shl 8) or (b / n).toInt()
}
