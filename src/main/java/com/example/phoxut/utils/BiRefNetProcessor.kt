/*
 * Cuts the subject out of a photo with a TensorFlow Lite segmentation model loaded from assets,
 * using a GPU delegate when the device supports one. process scales the image to 1024×1024 and
 * runs the model to get an alpha mask. It runs the model again on a crop around the detected
 * subject and merges that result back, then smooths the mask twice, scales it to the source size
 * and applies it as the alpha of the source pixels. Intermediate masks are taken from and returned
 * to a shared BitmapPool, and close releases the interpreter and the delegate.
 */
package com.example.phoxut.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log

import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.CompatibilityList
import org.tensorflow.lite.gpu.GpuDelegate

class BiRefNetProcessor(private val context: Context) {

    private val bitmapPool = BitmapPool()

    /**
     * Built on first access; because initializeInterpreter reads gpuDelegate, the delegate is
     * created before the interpreter. Stays null if the model asset is missing or loading fails.
     */
    private val interpreter: Interpreter? by lazy {
        initializeInterpreter()
    }

    private val gpuDelegate: GpuDelegate? by lazy {
        initializeGPUDelegate()
    }

    private fun initializeGPUDelegate(): GpuDelegate? {
        return try {
            val compatList = CompatibilityList()
            if (compatList.isDelegateSupportedOnThisDevice) {
                GpuDelegate(
                    GpuDelegate.Options().apply {
                        setPrecisionLossAllowed(false)
                        setQuantizedModelsAllowed(true)
                    }
                )
            } else { null }
        } catch (e: Exception) {
            // Failure leaves the delegate null, and initializeInterpreter then builds an
            // interpreter that runs on CPU threads only.
            Log.e("BiRefNetProcessor", "Failed to initialize GPU delegate", e)
            null
        }
    }

    private fun initializeInterpreter(): Interpreter? {
        return try {
            val options = Interpreter.Options().apply {
                setNumThreads(4)
                gpuDelegate?.let { addDelegate(it) }
            }
            val modelBuffer = loadModelFile("birefnet.tflite")
            if (modelBuffer != null) {
                Log.d("BiRefNetProcessor", "BiRefNet model loaded successfully")
                Interpreter(modelBuffer, options)
            } else {
                Log.w("BiRefNetProcessor", "birefnet.tflite not found in assets")
                null
            }
        } catch (e: Exception) {
            Log.e("BiRefNetProcessor", "Error initializing BiRefNet: ${e.message}")
            null
        }
    }

    /**
     * Calling this forces the lazy interpreter, so the first call loads the model file.
     */
    fun isReady(): Boolean = interpreter != null

    private fun loadModelFile(modelName: String): MappedByteBuffer? {
        return try {
            // Mapping through the asset's file descriptor needs an uncompressed asset; a
            // compressed one throws, and this returns null.
            // The mapping stays valid after the descriptor and stream are closed.
            context.assets.openFd(modelName).use { fileDescriptor ->
                FileInputStream(fileDescriptor.fileDescriptor).use { inputStream ->
                    val fileChannel = inputStream.channel
                    val startOffset = fileDescriptor.startOffset
                    val declaredLength = fileDescriptor.declaredLength
                    fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
                }
            }
        } catch (e: Exception) { null }
    }

    /**
     * Advanced processing with Mask Refinement
     */
    fun process(source: Bitmap): ProcessResult {
        // Without a model, this returns a mutable copy of the source and no subject box, so the
        // caller still gets a bitmap it owns.
        if (interpreter == null) {
            val config = source.config ?: Bitmap.Config.ARGB_8888
            return ProcessResult(source.copy(config, true), null)
        }

        val inputSize = 1024
        // Squashing to a square ignores the aspect ratio; stretching the final mask back to the
        // source dimensions undoes it.
        val inputBitmap = Bitmap.createScaledBitmap(source, inputSize, inputSize, true)
        
        // 1. Initial Pass
        val maskBitmap = runInference(inputBitmap)
        
        // 2. Find Subject Bounding Box for Refinement
        val subjectBox = findSubjectBoundingBox(maskBitmap, marginScale = 0.1f)
        
        // 3. Refinement Pass (The "Second Look")
        val refinedMask = if (subjectBox != null && subjectBox.width() > 0.05f && subjectBox.height() > 0.05f) {
            // Refinement runs only when the box spans more than 5% of the image on each axis and
            // the crop is over 64 px on each side; otherwise the first mask is kept. Example: a
            // box from 0.2 to 0.6 horizontally gives left 204 and width 409.
            try {
                val left = (subjectBox.left * inputSize).toInt().coerceIn(0, inputSize - 1)
                val top = (subjectBox.top * inputSize).toInt().coerceIn(0, inputSize - 1)
                // Width and height are capped so that left + width and top + height stay within
                // 1024, keeping createBitmap in bounds.
                val width = (subjectBox.width() * inputSize).toInt().coerceAtMost(inputSize - left)
                val height = (subjectBox.height() * inputSize).toInt().coerceAtMost(inputSize - top)

                if (width > 64 && height > 64) {
                    val crop = Bitmap.createBitmap(inputBitmap, left, top, width, height)
                    // runInference upsamples the crop to 1024×1024, so the model sees the subject
                    // at a higher resolution; mergeMasks draws the result back into the crop
                    // rectangle.
                    val secondMask = runInference(crop)
                    val merged = mergeMasks(maskBitmap, secondMask, Rect(left, top, left + width, top + height))
                    // createBitmap may return its source when the region covers all of it; this
                    // check keeps inputBitmap from being recycled here.
                    if (crop != inputBitmap) crop.recycle()
                    bitmapPool.recycle(secondMask)
                    merged
                } else { maskBitmap }
            } catch (e: Exception) {
                // Any failure in the second pass falls back to the first-pass mask.
                Log.e("BiRefNetProcessor", "Refinement failed: ${e.message}")
                maskBitmap
            }
        } else { maskBitmap }

        // 4. Post-processing (Antialiasing & Edge refinement)
        val processedMask = postProcessMask(refinedMask)
        // Order matters: the weighted blur keeps border pixels as they are, and refineEdges then
        // box-blurs the interior and leaves the outer one-pixel frame transparent.
        val finalMask = refineEdges(processedMask)
        val outputMask = Bitmap.createScaledBitmap(finalMask, source.width, source.height, true)

        val result = composite(source, outputMask)
        
        // Cleanup
        inputBitmap.recycle()
        bitmapPool.recycle(maskBitmap)
        // refinedMask is the same object as maskBitmap when refinement was skipped; without this
        // check it would be handed to the pool twice.
        if (refinedMask != maskBitmap) bitmapPool.recycle(refinedMask)
        bitmapPool.recycle(processedMask)
        bitmapPool.recycle(finalMask)
        outputMask.recycle()

        // subjectBox is the normalized first-pass box with its margin, or null when no pixel
        // passed the alpha threshold.
        return ProcessResult(result, subjectBox)
    }

    /**
     * The input buffer holds 1024×1024×3 floats, pixel by pixel with R, G and B interleaved; the
     * model's per-pixel scores are read into a [1][1024][1024] array.
     */
    fun runInference(bitmap: Bitmap): Bitmap {
        val size = 1024
        val inputBitmap = if (bitmap.width != size || bitmap.height != size) {
            Bitmap.createScaledBitmap(bitmap, size, size, true)
        } else { bitmap }

        // Each pixel takes 4 bytes per float times 3 channels; the buffer uses native byte order
        // so the interpreter can read it directly.
        val inputBuffer = ByteBuffer.allocateDirect(4 * size * size * 3).apply {
            order(ByteOrder.nativeOrder())
        }

        val pixels = IntArray(size * size)
        inputBitmap.getPixels(pixels, 0, size, 0, 0, size, size)
        
        var pIdx = 0
        for (y in 0 until size) {
            for (x in 0 until size) {
                val pixel = pixels[pIdx++]
                val r = Color.red(pixel).toFloat()
                val g = Color.green(pixel).toFloat()
                val b = Color.blue(pixel).toFloat()
                // Each channel is shifted by a fixed mean and divided by a fixed scale; a
                // pure-white pixel gives red (255 − 123.675) / 58.395 ≈ 2.25.
                inputBuffer.putFloat((r - 123.675f) / 58.395f)
                inputBuffer.putFloat((g - 116.28f) / 57.12f)
                inputBuffer.putFloat((b - 103.53f) / 57.375f)
            }
        }

        val output = Array(1) { Array(size) { FloatArray(size) } }
        interpreter?.run(inputBuffer, output)

        val maskOutput = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888)
        val maskPixels = IntArray(size * size)
        
        var mIdx = 0
        for (y in 0 until size) {
            for (x in 0 until size) {
                val v = output[0][y][x]
                // The logistic function turns each score into a 0–1 value that becomes the alpha
                // of a white pixel: score 0 gives 0.5 and alpha 127, and score 2 gives about 0.88
                // and alpha 224.
                val sigmoid = (1.0 / (1.0 + exp(-v.toDouble()))).toFloat()
                val alpha = (sigmoid.coerceIn(0f, 1f) * 255).toInt()
                maskPixels[mIdx++] = Color.argb(alpha, 255, 255, 255)
            }
        }
        maskOutput.setPixels(maskPixels, 0, size, 0, 0, size, size)
        
        // Only the scaled copy made here is freed, and the caller's bitmap is left alone. The
        // returned mask comes from the pool and is the caller's to recycle.
        if (inputBitmap != bitmap) inputBitmap.recycle()
        return maskOutput
    }

    /**
     * Softens mask edges with a 3x3 box blur on the alpha channel.
     * Border pixels are left fully transparent.
     */
    fun refineEdges(mask: Bitmap): Bitmap {
        val width = mask.width
        val height = mask.height
        val pixels = IntArray(width * height)
        val output = IntArray(width * height)
        mask.getPixels(pixels, 0, width, 0, 0, width, height)
        
        // Use a 3x3 blur on the alpha channel only
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val idx = y * width + x
                var sum = 0
                // Simple box blur for alpha to soften edges
                for (dy in -1..1) {
                    for (dx in -1..1) {
                        sum += Color.alpha(pixels[(y + dy) * width + (x + dx)])
                    }
                }
                // Integer division floors the mean, so nine neighbours summing to 1000 give 111.
                val newAlpha = sum / 9
                output[idx] = Color.argb(newAlpha, 255, 255, 255)
            }
        }
        
        val result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(output, 0, width, 0, 0, width, height)
        return result
    }

    fun upscale4K(bitmap: Bitmap): Bitmap {
        val targetMax = 3840f
        // The scale fits the longer side to 3840, so 1920×1080 gives scale 2 and 3840×2160. Images
        // already that large are returned as a same-size mutable copy and are never downscaled.
        val scale = targetMax / max(bitmap.width, bitmap.height)
        if (scale <= 1f) return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }

    /**
     * Returns the box around pixels with alpha above 128, as 0–1 fractions of the mask size, or
     * null when no pixel qualifies. The box is widened on each side by marginScale of its own
     * width and height and clamped to the image. Example: x from 0.2 to 0.6 with margin 0.1 grows
     * by 0.04 to 0.16–0.64.
     */
    private fun findSubjectBoundingBox(mask: Bitmap, marginScale: Float): RectF? {
        val width = mask.width
        val height = mask.height
        val pixels = IntArray(width * height)
        mask.getPixels(pixels, 0, width, 0, 0, width, height)
        var minX = width; var maxX = 0; var minY = height; var maxY = 0
        var found = false
        for (i in pixels.indices) {
            if (Color.alpha(pixels[i]) > 128) {
                // Pixels are stored row by row, so index i maps to column i % width and row i /
                // width.
                val x = i % width; val y = i / width
                if (x < minX) minX = x; if (x > maxX) maxX = x
                if (y < minY) minY = y; if (y > maxY) maxY = y
                found = true
            }
        }
        if (!found) return null
        val rect = RectF(minX.toFloat()/width, minY.toFloat()/height, maxX.toFloat()/width, maxY.toFloat()/height)
        val mx = rect.width() * marginScale; val my = rect.height() * marginScale
        rect.left = max(0f, rect.left - mx); rect.top = max(0f, rect.top - my)
        rect.right = min(1f, rect.right + mx); rect.bottom = min(1f, rect.bottom + my)
        return rect
    }

    /**
     * Draws the whole first mask, then the second-pass mask stretched with filtering into rect.
     * Default source-over blending makes the alpha inside rect equal detail + base × (1 − detail),
     * which is never below either mask.
     */
    private fun mergeMasks(base: Bitmap, detail: Bitmap, rect: Rect): Bitmap {
        val merged = bitmapPool.get(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(merged)
        canvas.drawBitmap(base, 0f, 0f, null)
        canvas.drawBitmap(detail, null, rect, Paint(Paint.FILTER_BITMAP_FLAG))
        return merged
    }

    /**
     * Applies a 3×3 weighted blur (weights 1-2-1, 2-4-2, 1-2-1, total 16) to alpha and sets RGB to
     * white. The copy into output keeps the one-pixel border unchanged. Example: a centre of 255
     * with all neighbours at 0 gives 255 × 4 / 16 = 63.
     */
    fun postProcessMask(mask: Bitmap): Bitmap {
        val width = mask.width
        val height = mask.height
        val pixels = IntArray(width * height)
        val output = IntArray(width * height)
        mask.getPixels(pixels, 0, width, 0, 0, width, height)
        System.arraycopy(pixels, 0, output, 0, pixels.size)
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val idx = y * width + x
                val p0 = pixels[idx - width - 1] ushr 24; val p1 = pixels[idx - width] ushr 24; val p2 = pixels[idx - width + 1] ushr 24
                val p3 = pixels[idx - 1] ushr 24; val p4 = pixels[idx] ushr 24; val p5 = pixels[idx + 1] ushr 24
                val p6 = pixels[idx + width - 1] ushr 24; val p7 = pixels[idx + width] ushr 24; val p8 = pixels[idx + width + 1] ushr 24
                val sum = p0 + p1 * 2 + p2 + p3 * 2 + p4 * 4 + p5 * 2 + p6 + p7 * 2 + p8
                // shr 4 divides by the weight total of 16, and shl 24 puts the result back in the
                // alpha byte.
                output[idx] = (sum shr 4 shl 24) or 0x00FFFFFF
            }
        }
        val result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(output, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Keeps each source pixel's colour and replaces its alpha with the mask's, in a new ARGB_8888
     * bitmap that the caller owns. A mask of another size is scaled first, and that scaled copy
     * goes to the pool afterwards.
     */
    fun composite(fg: Bitmap, mask: Bitmap): Bitmap {
        val width = fg.width; val height = fg.height
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(width * height)
        val maskPixels = IntArray(width * height)
        fg.getPixels(pixels, 0, width, 0, 0, width, height)
        val scaledMask = if (mask.width != width || mask.height != height) {
            Bitmap.createScaledBitmap(mask, width, height, true)
        } else mask
        scaledMask.getPixels(maskPixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            pixels[i] = Color.argb(Color.alpha(maskPixels[i]), Color.red(pixels[i]), Color.green(pixels[i]), Color.blue(pixels[i]))
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        if (scaledMask != mask) bitmapPool.recycle(scaledMask)
        return result
    }

    /**
     * The interpreter is closed before the delegate it was built with.
     */
    fun close() { interpreter?.close(); gpuDelegate?.close() }
    /**
     * subjectBox is in 0–1 coordinates relative to the first-pass mask.
     */
    data class ProcessResult(val bitmap: Bitmap, val subjectBox: RectF?)
}
