/*
 * Turns a bitmap into a direct float buffer sized for inputSize squared pixels of three channels,
 * in native byte order and normalized with ImageNet mean and std. The image is letterboxed first:
 * scaled to fit, then centred on a transparent square whose padding has RGB 0.
 */
package com.example.phoxut.ml.bgremover

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal class ImagePreprocessor(
    private val inputSize: Int = 1024
) {

    // ImageNet mean and std values (RGB)
    private val mean = floatArrayOf(0.485f, 0.456f, 0.406f)
    private val std = floatArrayOf(0.229f, 0.224f, 0.225f)

    fun preprocess(bitmap: Bitmap): ByteBuffer {
        // 1. Resize and Pad
        val scaledBitmap = getScaledBitmapWithPadding(bitmap, inputSize)
        
        // 2. Prepare ByteBuffer for 3 channels, 4 bytes per float
        val buffer = ByteBuffer.allocateDirect(1 * 3 * inputSize * inputSize * 4)
        buffer.order(ByteOrder.nativeOrder())
        
        buffer.rewind()
        
        // 3. Normalize with ImageNet mean/std, written interleaved per pixel (RGB RGB ...)
        val pixels = IntArray(inputSize * inputSize)
        // The stride equals the padded width, which is inputSize, so the pixel array is filled
        // exactly.
        scaledBitmap.getPixels(pixels, 0, scaledBitmap.width, 0, 0, scaledBitmap.width, scaledBitmap.height)
        
        for (i in pixels.indices) {
            val pixel = pixels[i]
            
            val r = Color.red(pixel) / 255.0f
            val g = Color.green(pixel) / 255.0f
            val b = Color.blue(pixel) / 255.0f
            
            // Example: a full red value gives (1.0 - 0.485) / 0.229 ≈ 2.249, while a padding
            // pixel's 0 gives about -2.118.
            buffer.putFloat((r - mean[0]) / std[0])
            buffer.putFloat((g - mean[1]) / std[1])
            buffer.putFloat((b - mean[2]) / std[2])
        }
        
        scaledBitmap.recycle()
        return buffer
    }

    private fun getScaledBitmapWithPadding(bitmap: Bitmap, targetSize: Int): Bitmap {
        val padded = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(padded)
        
        // Example: a 3000x2000 image at 1024 gives scale 0.3413, dw 1024, dh 682, left 0 and top
        // 171.
        val scale = targetSize.toFloat() / maxOf(bitmap.width, bitmap.height)
        val dw = (bitmap.width * scale).toInt()
        val dh = (bitmap.height * scale).toInt()
        val left = (targetSize - dw) / 2f
        val top = (targetSize - dh) / 2f
        
        val scaled = Bitmap.createScaledBitmap(bitmap, dw, dh, true)
        canvas.drawBitmap(scaled, left, top, null)
        // createScaledBitmap can return the source itself when the size already matches, so the
        // caller's bitmap is only recycled if it is a new copy.
        if (scaled != bitmap) scaled.recycle()
        return padded
    }
}
