package com.example.phoxut.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.Segmenter
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Portrait background removal using Google ML Kit Selfie Segmentation.
 */
class MODNetProcessor(context: Context) {

    /**
     * Created once per instance and held until close(), so one processor can serve many calls.
     */
    private val segmenter: Segmenter

    init {
        // Single-image mode treats each call independently, with no smoothing carried between
        // calls.
        val options = SelfieSegmenterOptions.Builder()
            .setDetectorMode(SelfieSegmenterOptions.SINGLE_IMAGE_MODE)
            .build()
        segmenter = Segmentation.getClient(options)
    }

    data class ProcessResult(
        val bitmap: Bitmap,
        val mask: Bitmap,
        val subjectBox: RectF?
    )

    /**
     * Removes background from a portrait image.
     * @return Bitmap with transparent background (ARGB_8888)
     */
    fun removeBackground(source: Bitmap): Bitmap {
        /**
         * On segmentation failure the returned bitmap may be the source object itself, not a copy.
         */
        val result = process(source)
        // Clean up only the mask (we only need the final bitmap)
        result.mask.recycle()
        return result.bitmap
    }

    /**
     * Composites a blurred background with a sharp foreground using ML Kit Selfie Segmentation.
     * @param source The original source image.
     * @param blurRadius The blur radius.
     * @return A new Bitmap with the blurred background.
     */
    fun blurBackground(source: Bitmap, blurRadius: Int = 15): Bitmap {
        val result = process(source)
        // This must run before result.bitmap is recycled, because it reads the foreground.
        val outputBitmap = compositeBlur(result.bitmap, source, blurRadius)
        // On segmentation failure the foreground may be the caller's source itself, which stays.
        if (result.bitmap !== source) result.bitmap.recycle()
        result.mask.recycle()
        return outputBitmap
    }

    /**
     * Runs segmentation and returns both the foreground bitmap and the transparency mask.
     * @param source The image to process
     * @return ProcessResult with foreground and mask
     */
    fun process(source: Bitmap): ProcessResult {
        return try {
            // Cap segmentation input at 1024px on the longest side
            val maxInputDim = 1024
            // For example, a 4000x3000 source gives a scale of 0.256 and a 1024x768 working
            // bitmap.
            val inputScale = if (max(source.width, source.height) > maxInputDim) {
                maxInputDim.toFloat() / max(source.width, source.height)
            } else 1f
            val workingBitmap = if (inputScale < 1f) {
                Bitmap.createScaledBitmap(
                    source,
                    (source.width * inputScale).toInt(),
                    (source.height * inputScale).toInt(),
                    true
                )
            } else {
                // Images already within the cap are used as-is, so workingBitmap may be the
                // caller's bitmap.
                source
            }

            val inputImage = InputImage.fromBitmap(workingBitmap, 0)
            val task = segmenter.process(inputImage)
            // This blocks for up to 20 seconds. A timeout, a task failure, or a call from the main
            // thread throws here and lands in the catch fallback.
            val mask = Tasks.await(task, 20, TimeUnit.SECONDS)

            val maskBuffer = mask.buffer
            // The mask can differ in size from the working bitmap; applyMaskToBitmap rescales it
            // to match.
            val result = applyMaskToBitmap(workingBitmap, maskBuffer, mask.width, mask.height)

            // Scale output to the source size, capped at 3000px on the longest side
            val maxOutputDim = 3000
            // For example, a 4000x3000 source comes back at 3000x2250, while a 2000x1500 source is
            // upscaled from 1024x768 back to 2000x1500.
            val outputScale = if (max(source.width, source.height) > maxOutputDim) {
                maxOutputDim.toFloat() / max(source.width, source.height)
            } else 1f

            val targetWidth = (source.width * outputScale).toInt()
            val targetHeight = (source.height * outputScale).toInt()

            // Sources of 1024px or less on the longest side already match, so no extra scaling is
            // done.
            if (targetWidth != result.bitmap.width || targetHeight != result.bitmap.height) {
                val scaledBitmap = Bitmap.createScaledBitmap(result.bitmap, targetWidth, targetHeight, true)
                val scaledMask = Bitmap.createScaledBitmap(result.mask, targetWidth, targetHeight, true)
                // Only a scaled copy is recycled, never the caller's source.
                if (workingBitmap != source) workingBitmap.recycle()
                result.bitmap.recycle()
                result.mask.recycle()
                ProcessResult(scaledBitmap, scaledMask, result.subjectBox)
            } else {
                if (workingBitmap != source) workingBitmap.recycle()
                result
            }
        } catch (e: Exception) {
            Log.e("MODNetProcessor", "Segmentation failed, returning capped original", e)
            // The fallback uses the same 3000px cap. A bitmap within the cap is returned as the
            // source object itself.
            val safeBitmap = if (max(source.width, source.height) > 3000) {
                val scale = 3000f / max(source.width, source.height)
                Bitmap.createScaledBitmap(source, (source.width * scale).toInt(), (source.height * scale).toInt(), true)
            } else source
            val blankMask = Bitmap.createBitmap(safeBitmap.width, safeBitmap.height, Bitmap.Config.ARGB_8888)
            // An all-white mask is fully opaque, so the whole image counts as foreground.
            // subjectBox is null.
            blankMask.eraseColor(Color.WHITE)
            ProcessResult(safeBitmap, blankMask, null)
        }
    }

    /**
     * Converts the segmentation confidence mask to alpha and applies it to the source.
     */
    private fun applyMaskToBitmap(
        source: Bitmap,
        maskBuffer: ByteBuffer,
        maskWidth: Int,
        maskHeight: Int
    ): ProcessResult {
        val srcW = source.width
        val srcH = source.height

        // Build mask at native resolution with smooth alpha
        val maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888)
        val maskSize = maskWidth * maskHeight
        val maskPixels = IntArray(maskSize)
        // The buffer holds floats in native byte order. Rewinding makes the read start at the
        // first pixel.
        maskBuffer.rewind()
        maskBuffer.order(ByteOrder.nativeOrder())
        val maskFloats = maskBuffer.asFloatBuffer()

        var minX = maskWidth.toFloat()
        var minY = maskHeight.toFloat()
        var maxX = 0f
        var maxY = 0f
        var hasForeground = false

        for (i in maskPixels.indices) {
            // If the buffer is shorter than the mask, the remaining pixels become fully
            // transparent.
            val confidence = if (maskFloats.hasRemaining()) {
                maskFloats.get().coerceIn(0f, 1f)
            } else 0f

            // Smooth alpha for soft edges
            val alpha = (confidence * 255).toInt()
            maskPixels[i] = Color.argb(alpha, 255, 255, 255)

            // Alpha above 40 means a confidence above about 0.157. Only those pixels widen the
            // subject box.
            if (alpha > 40) { // foreground threshold
                hasForeground = true
                val x = (i % maskWidth).toFloat()
                val y = (i / maskWidth).toFloat()
                minX = min(minX, x)
                minY = min(minY, y)
                maxX = max(maxX, x)
                maxY = max(maxY, y)
            }
        }
        maskBitmap.setPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight)

        // Scale mask to source resolution
        val scaledMask = Bitmap.createScaledBitmap(maskBitmap, srcW, srcH, true)
        val finalMaskPixels = IntArray(srcW * srcH)
        scaledMask.getPixels(finalMaskPixels, 0, srcW, 0, 0, srcW, srcH)

        // Apply mask to source alpha channel
        val resultBitmap = Bitmap.createBitmap(srcW, srcH, Bitmap.Config.ARGB_8888)
        val resultPixels = IntArray(srcW * srcH)
        source.getPixels(resultPixels, 0, srcW, 0, 0, srcW, srcH)

        for (i in resultPixels.indices) {
            val origPixel = resultPixels[i]
            val maskAlpha = Color.alpha(finalMaskPixels[i])

            // Smooth blend: original * (maskAlpha / 255)
            val finalAlpha = (Color.alpha(origPixel) / 255f * (maskAlpha / 255f) * 255).toInt()
            resultPixels[i] = Color.argb(
                finalAlpha.coerceIn(0, 255),
                Color.red(origPixel),
                Color.green(origPixel),
                Color.blue(origPixel)
            )
        }
        resultBitmap.setPixels(resultPixels, 0, srcW, 0, 0, srcW, srcH)

        val box = if (hasForeground) {
            // Coordinates are fractions of the mask size. Because max values are pixel indices,
            // right and bottom reach (w-1)/w at most.
            RectF(minX / maskWidth, minY / maskHeight, maxX / maskWidth, maxY / maskHeight)
        } else null

        maskBitmap.recycle()
        // The caller owns both returned bitmaps. The input source is left alone.
        return ProcessResult(resultBitmap, scaledMask, box)
    }

    /**
     * Call this after the last process call.
     */
    fun close() {
        segmenter.close()
    }


    companion object {

        fun compositeBlur(foreground: Bitmap, original: Bitmap, blurRadius: Int): Bitmap {
            // The background is resized to the foreground size so both draw aligned at the origin.
            val backgroundSource = if (original.width != foreground.width || original.height != foreground.height) {
                Bitmap.createScaledBitmap(original, foreground.width, foreground.height, true)
            } else {
                original
            }

            val blurredBackground = blurBitmap(backgroundSource, blurRadius)
            val resultBitmap = Bitmap.createBitmap(foreground.width, foreground.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resultBitmap)

            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.isFilterBitmap = true
            paint.isDither = true

            // Draw the blurred bg, then the sharp foreground.
            canvas.drawBitmap(blurredBackground, 0f, 0f, paint)
            // Transparent foreground pixels let the blurred background show through. Drawing in
            // the other order would hide the blur.
            canvas.drawBitmap(foreground, 0f, 0f, paint)

            // Clean up only internal bitmaps we created (not the caller's inputs)
            blurredBackground.recycle()
            if (backgroundSource != original) backgroundSource.recycle()
            return resultBitmap
        }

        /**
         * Approximate blur using downscale-upscale technique.
         */
        fun blurBitmap(source: Bitmap, radius: Int): Bitmap {
            // A radius of 2 or less yields an unblurred mutable copy, so the result is always a
            // new bitmap the caller can recycle.
            if (radius <= 2) return source.copy(source.config ?: Bitmap.Config.ARGB_8888, true)
            // For example, radius 15 gives a factor of 7.5, so 1000x800 shrinks to 133x106 and is
            // scaled back up.
            val scaleFactor = (radius / 2.0).coerceIn(1.5, 50.0) // radius 50 -> 25x smaller

            // Each side is kept at 2px or more so that very large factors still produce a valid
            // bitmap.
            val scaledWidth = max(2, (source.width / scaleFactor).toInt())
            val scaledHeight = max(2, (source.height / scaleFactor).toInt())

            val smallBitmap = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true)
            val resultBitmap = Bitmap.createScaledBitmap(smallBitmap, source.width, source.height, true)
            smallBitmap.recycle()
            return resultBitmap
        }
    }
}
