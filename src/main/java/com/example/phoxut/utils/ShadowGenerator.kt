/*
 * Turns a cut-out image into a ground shadow. Its alpha shape is skewed by the light angle,
 * squashed to half height, painted black at the given opacity with an optional blur, then faded
 * from full strength at the bottom edge to transparent at the top. generateShadow runs these steps
 * in order on the default dispatcher and recycles each intermediate bitmap, so only the returned
 * bitmap stays valid, and the caller owns it.
 */
package com.example.phoxut.utils

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.tan

/**
 * Shadow generation system with perspective transformation
 * Creates realistic ground shadows with blur and fade effects
 */
class ShadowGenerator {
    
    /**
     * Generate realistic shadow for foreground object
     */
    suspend fun generateShadow(
        foreground: Bitmap,
        lightDirection: Float = 45f,
        blurRadius: Float = 10f,
        opacity: Float = 0.5f
    ): Bitmap = withContext(Dispatchers.Default) {
        // 1. Extract alpha channel (shape)
        val alpha = foreground.extractAlpha()
        
        // 2. Apply perspective transformation
        val transformed = applyPerspectiveTransform(alpha, lightDirection)
        
        // 3. Create shadow bitmap
        val shadow = Bitmap.createBitmap(
            transformed.width,
            transformed.height,
            Bitmap.Config.ARGB_8888
        )
        
        val canvas = Canvas(shadow)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            // Opacity 0.5 gives alpha 127; the alpha-only shape drawn with this paint takes its
            // black color and this alpha.
            this.alpha = (opacity * 255).toInt()
            
            // Apply blur
            if (blurRadius > 0) {
                // Blurs the drawn shape's edges; a radius of 0 or less leaves them sharp.
                maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
            }
        }
        
        // 4. Draw shadow
        canvas.drawBitmap(transformed, 0f, 0f, paint)
        
        // 5. Apply fade gradient
        val faded = applyGradientFade(shadow, lightDirection)
        
        // Cleanup
        alpha.recycle()
        transformed.recycle()
        // applyGradientFade draws into a new bitmap, so shadow is no longer needed once faded
        // exists.
        if (faded != shadow) {
            shadow.recycle()
        }
        
        faded
    }
    
    /**
     * Apply perspective transformation to shadow
     */
    private fun applyPerspectiveTransform(
        src: Bitmap,
        lightDirection: Float
    ): Bitmap {
        val matrix = Matrix().apply {
            // Skew horizontally (projection)
            val skewFactor = tan(Math.toRadians(lightDirection.toDouble())).toFloat()
            postSkew(skewFactor, 0f)
            // Scale vertically (compress height)
            postScale(1f, 0.5f)
        }
        
        // The output is sized to the transformed bounds: a 100×100 shape at 45° becomes about 200
        // wide and 50 high, with bilinear filtering.
        return Bitmap.createBitmap(
            src,
            0, 0,
            src.width,
            src.height,
            matrix,
            true
        )
    }
    
    /**
     * Apply gradient fade to shadow
     */
    private fun applyGradientFade(shadow: Bitmap, lightDirection: Float): Bitmap {
        val result = Bitmap.createBitmap(
            shadow.width,
            shadow.height,
            Bitmap.Config.ARGB_8888
        )
        
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        
        // Draw shadow
        canvas.drawBitmap(shadow, 0f, 0f, paint)
        
        // Create gradient for fade
        val gradient = LinearGradient(
            0f, shadow.height.toFloat(),
            0f, 0f,
            Color.BLACK, Color.TRANSPARENT,
            Shader.TileMode.CLAMP
        )
        
        // Apply gradient mask
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // DST_IN keeps the shadow already drawn and scales its alpha by the gradient's alpha. That
        // alpha runs from opaque black at the bottom row to transparent at the top, so a pixel
        // halfway up keeps about half its strength.
        paint.shader = gradient
        canvas.drawRect(
            0f, 0f,
            shadow.width.toFloat(), 
            shadow.height.toFloat(),
            paint
        )
        
        return result
    }
}
