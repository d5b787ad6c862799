package com.example.phoxut.ml.bgremover

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.roundToInt

/**
 * Mask clean-up for the BiRefNet path. Masks carry their coverage in alpha; each step returns a
 * new mask, or the input itself when there is nothing to do.
 */
internal class PostProcessor {

    /**
     * Box blur of the mask's alpha over a (2r+1)² window, r = radius rounded; below r = 1 the mask
     * is returned unchanged.
     */
    fun applyBlur(mask: Bitmap, radius: Float): Bitmap {
        val r = radius.roundToInt()
        if (r < 1) return mask
        val alpha = alphaOf(mask)
        return maskOf(boxMean(alpha, mask.width, mask.height, r), mask.width, mask.height)
    }

    /**
     * Edge-aware smoothing (guided filter): the mask follows the guide image's luminance edges.
     * A guide of another size can't be aligned, so the mask is returned unchanged.
     */
    fun refineWithGuidedFilter(mask: Bitmap, guide: Bitmap, radius: Int = 4, eps: Float = 1e-3f): Bitmap {
        val w = mask.width
        val h = mask.height
        if (guide.width != w || guide.height != h) return mask
        val p = alphaOf(mask)
        val pixels = IntArray(w * h)
        guide.getPixels(pixels, 0, w, 0, 0, w, h)
        val i = FloatArray(w * h) { (0.299f * Color.red(pixels[it]) + 0.587f * Color.green(pixels[it]) + 0.114f * Color.blue(pixels[it])) / 255f }
        val meanI = boxMean(i, w, h, radius)
        val meanP = boxMean(p, w, h, radius)
        val corrI = boxMean(FloatArray(w * h) { i[it] * i[it] }, w, h, radius)
        val corrIp = boxMean(FloatArray(w * h) { i[it] * p[it] }, w, h, radius)
        val a = FloatArray(w * h) { (corrIp[it] - meanI[it] * meanP[it]) / (corrI[it] - meanI[it] * meanI[it] + eps) }
        val b = FloatArray(w * h) { meanP[it] - a[it] * meanI[it] }
        val meanA = boxMean(a, w, h, radius)
        val meanB = boxMean(b, w, h, radius)
        return maskOf(FloatArray(w * h) { meanA[it] * i[it] + meanB[it] }, w, h)
    }

    private fun alphaOf(mask: Bitmap): FloatArray {
        val pixels = IntArray(mask.width * mask.height)
        mask.getPixels(pixels, 0, mask.width, 0, 0, mask.width, mask.height)
        return FloatArray(pixels.size) { Color.alpha(pixels[it]) / 255f }
    }

    private fun maskOf(alpha: FloatArray, w: Int, h: Int): Bitmap {
        val pixels = IntArray(w * h) { Color.argb((alpha[it].coerceIn(0f, 1f) * 255).roundToInt(), 255, 255, 255) }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
    }

    // Mean over the (2r+1)² window around each pixel, clipped at the borders, from an integral image.
    private fun boxMean(values: FloatArray, w: Int, h: Int, r: Int): FloatArray {
        val sum = DoubleArray((w + 1) * (h + 1))
        for (y in 0 until h) {
            var row = 0.0
            for (x in 0 until w) {
                row += values[y * w + x]
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row
            }
        }
        return FloatArray(w * h) { idx ->
            val x = idx % w
            val y = idx / w
            val x0 = maxOf(0, x - r); val x1 = minOf(w, x + r + 1)
            val y0 = maxOf(0, y - r); val y1 = minOf(h, y + r + 1)
            val total = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0]
            (total / ((x1 - x0) * (y1 - y0))).toFloat()
        }
    }
}
