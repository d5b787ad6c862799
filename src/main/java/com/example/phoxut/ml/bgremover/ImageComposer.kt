package com.example.phoxut.ml.bgremover

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log

/**
 * Keeps the original's pixels only where the mask has alpha.
 */
internal class ImageComposer {

    fun composite(
        original: Bitmap,
        mask: Bitmap
    ): Bitmap {
        // Scaled to the original's size so DST_IN lines up pixel for pixel. The scaled mask is
        // recycled before returning.
        val scaledMask = Bitmap.createScaledBitmap(mask, original.width, original.height, true)
        
        // ARGB_8888 keeps an alpha channel, so discarded areas come out transparent.
        val output = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        
        // 1. Draw the ORIGINAL image as the base layer
        canvas.drawBitmap(original, 0f, 0f, paint)
        
        // 2. Set the blend mode to DST_IN. 
        // This means the next thing we draw (the mask) will keep the parts of the 
        // ORIGINAL image where the mask is opaque, and discard the rest (alpha = 0).
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        
        // 3. Draw the mask. 
        // Only the mask's alpha matters: opaque = keep, transparent = discard.
        canvas.drawBitmap(scaledMask, 0f, 0f, paint)
        
        // 4. Clean up paint
        paint.xfermode = null
        
        Log.d("ImageComposer", "Composition complete. Output size: ${output.width}x${output.height}")
        
        scaledMask.recycle()
        
        return output
    }
}
