package com.example.phoxut.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.yield
import kotlin.math.abs

object ImageEnhancer {

    /**
     * Never recycles [source]; each intermediate bitmap is either recycled or returned.
     */
    suspend fun enhance(source: Bitmap, intensity: Float): Bitmap {
        // Internal working buffer cap, so large inputs are processed at a bounded size
        val maxInternalDimension = 1600

        var workingBitmap: Bitmap? = null
        var colorGraded: Bitmap? = null

        yield()
        // A recycled source cannot be read, so it is handed back unchanged.
        if (source.isRecycled) return source

        // Fallback for zero intensity
        if (intensity <= 0.01f) {
            return try { source.copy(Bitmap.Config.ARGB_8888, true) } catch (e: Exception) { Bitmap.createScaledBitmap(source, source.width, source.height, true) }
        }

        return try {
            // 1. Downsample if exceeds max working dimension
            val scale = if (maxOf(source.width, source.height) > maxInternalDimension) {
                // Example: 4000x3000 gives scale 0.4, so the working copy is 1600x1200.
                maxInternalDimension.toFloat() / maxOf(source.width, source.height)
            } else 1.0f

            workingBitmap = if (scale < 1.0f) {
                Bitmap.createScaledBitmap(source, (source.width * scale).toInt(), (source.height * scale).toInt(), true)
            } else {
                // A copy rather than the source itself, because workingBitmap is recycled after
                // drawing.
                source.copy(Bitmap.Config.ARGB_8888, true)
            }

            yield()

            // 2. Color grading: mild contrast, saturation and brightness lift
            val contrast = 1.0f + (intensity * 0.14f)
            val saturation = 1.0f + (intensity * 0.05f) // Soft but natural
            val brightness = intensity * 6f
            
            val colorMatrix = ColorMatrix()
            colorMatrix.setSaturation(saturation)
            // Offsets by half the contrast gain so mid-grey stays put, then adds brightness. At
            // intensity 1: (1 - 1.14) / 2 * 255 + 6 = -11.85.
            val translate = (1f - contrast) / 2f * 255f + brightness
            colorMatrix.postConcat(ColorMatrix(floatArrayOf(
                contrast, 0f, 0f, 0f, translate,
                0f, contrast, 0f, 0f, translate,
                0f, 0f, contrast, 0f, translate,
                0f, 0f, 0f, 1f, 0f
            )))

            colorGraded = Bitmap.createBitmap(workingBitmap.width, workingBitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(colorGraded)
            val paint = Paint().apply { 
                colorFilter = ColorMatrixColorFilter(colorMatrix)
                isAntiAlias = true
                isFilterBitmap = true
            }
            canvas.drawBitmap(workingBitmap, 0f, 0f, paint)
            workingBitmap.recycle()
            workingBitmap = null

            yield()

            // 3. Detail enhancement on the color graded image
            if (intensity > 0.05f) {
                val result = applyProfessionalRealism(colorGraded!!, intensity)
                // The helper has already recycled it; clearing the reference keeps finally from
                // touching it again.
                colorGraded?.recycle()
                colorGraded = null
                result
            } else {
                // Detach so the finally block does not recycle the returned bitmap
                val graded = colorGraded!!
                colorGraded = null
                graded
            }
            
        } catch (e: Exception) {
            // Cancellation is passed on; any other failure falls back to an unenhanced copy, or a
            // half-size version if copying runs out of memory.
            if (e is CancellationException) throw e
            try { source.copy(Bitmap.Config.ARGB_8888, true) } 
            catch (oom: OutOfMemoryError) { Bitmap.createScaledBitmap(source, source.width / 2, source.height / 2, true) }
        } finally {
            workingBitmap?.recycle()
            colorGraded?.recycle()
        }
    }

    /**
     * Clarity engine: boosts local luma differences against a blurred copy.
     * Recycles [source] in all cases.
     */
    private suspend fun applyProfessionalRealism(source: Bitmap, intensity: Float): Bitmap {
        val w = source.width
        val h = source.height
        
        // Blur approximation (Downsample -> Upsample)
        val smallW = (w / 4).coerceAtLeast(1)
        val smallH = (h / 4).coerceAtLeast(1)
        var blurBitmap: Bitmap? = null
        var detailedBitmap: Bitmap? = null
        
        return try {
            blurBitmap = Bitmap.createScaledBitmap(source, smallW, smallH, true).let {
                val up = Bitmap.createScaledBitmap(it, w, h, true)
                it.recycle()
                up
            }
            
            detailedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // One-row buffers; pA is edited in place and written back as the output row.
            val pA = IntArray(w)
            val pB = IntArray(w)
            
            // Local contrast (clarity) strength grows with intensity
            val clarityPower = 0.45f * intensity
            // Example: intensity 1 gives 2, intensity 0.1 gives 3.35. Deltas at or below it count
            // as noise and are left alone.
            val edgeThreshold = 2f + (1f - intensity) * 1.5f // Adaptive threshold

            for (y in 0 until h) {
                // Yields every 100 rows so long images stay cancellable.
                if (y % 100 == 0) yield()
                source.getPixels(pA, 0, w, 0, y, w, 1)
                blurBitmap.getPixels(pB, 0, w, 0, y, w, 1)
                
                for (x in 0 until w) {
                    val pix1 = pA[x]
                    val pix2 = pB[x]
                    
                    // Original RGB channels
                    val r = (pix1 shr 16) and 0xFF
                    val g = (pix1 shr 8) and 0xFF
                    val b = pix1 and 0xFF
                    
                    // Use Y-luma for signal detection
                    val lightness = (r * 77 + g * 150 + b * 29) shr 8
                    val blurLightness = (((pix2 shr 16) and 0xFF) * 77 + 
                                        ((pix2 shr 8) and 0xFF) * 150 + 
                                        (pix2 and 0xFF) * 29) shr 8
                    
                    val delta = (lightness - blurLightness).toFloat()
                    val absDelta = abs(delta)
                    
                    if (absDelta > edgeThreshold) {
                        // Weaken the effect toward the shadow and highlight ends
                        val toneDistance = abs(lightness - 128f) / 128f
                        // Example: lightness 128 gives 1, 64 gives 0.75, 255 gives about 0.016.
                        val safeHeadroom = 1f - toneDistance * toneDistance
                        
                        // Reduce the enhancement on very large deltas (detecting edges vs texture)
                        val edgeResistance = if (absDelta > 45) 0.6f else 1.0f
                        
                        // Example: delta 20 at intensity 1 and lightness 128 gives 9.
                        val finalDelta = delta * clarityPower * safeHeadroom * edgeResistance
                        
                        val nr = (r + finalDelta).toInt().coerceIn(0, 255)
                        val ng = (g + finalDelta).toInt().coerceIn(0, 255)
                        val nb = (b + finalDelta).toInt().coerceIn(0, 255)
                        
                        // Alpha is kept from the original pixel
                        pA[x] = (pix1 and 0xFF000000.toInt()) or (nr shl 16) or (ng shl 8) or nb
                    }
                }
                // Pixels under the threshold pass through from the source row unchanged.
                detailedBitmap.setPixels(pA, 0, w, 0, y, w, 1)
            }
            detailedBitmap
        } catch (e: Throwable) {
            // The partial output is freed and the error rethrown; finally still frees the blur and
            // the source.
            detailedBitmap?.recycle()
            throw e
        } finally {
            blurBitmap?.recycle()
            source.recycle()
        }
    }
}
