/*
 * Builds a background bitmap the same size as a given foreground, in one of four styles picked by
 * the enum. generateBackground dispatches on the style to a private painter that allocates an
 * ARGB_8888 bitmap and fills it through a Canvas. The foreground supplies only the dimensions and,
 * for the solid and gradient styles, a color sampled by extractDominantColor. Its pixels are never
 * drawn into the result, and no state is kept between calls.
 */
package com.example.phoxut.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader

class SmartBackgroundGenerator(private val context: Context) {

    enum class BackgroundStyle {
        PROFESSIONAL, NATURE, SOLID_COLOR, GRADIENT
    }

    /**
     * Returns a new bitmap on each call and only reads the foreground; the prompt is passed only
     * to the NATURE branch.
     */
    suspend fun generateBackground(
        foreground: Bitmap,
        style: BackgroundStyle,
        prompt: String? = null
    ): Bitmap {
        return when (style) {
            BackgroundStyle.PROFESSIONAL -> generateStudioBackground(foreground)
            BackgroundStyle.NATURE -> generateNatureBackground(foreground, prompt)
            // The solid fill uses the averaged sample color, so a mostly transparent foreground
            // yields light gray and one under 10 pixels on a side yields white.
            BackgroundStyle.SOLID_COLOR -> generateColorBackground(
                foreground,
                extractDominantColor(foreground)
            )

            BackgroundStyle.GRADIENT -> generateGradientBackground(foreground)
        }
    }

    private fun generateStudioBackground(foreground: Bitmap): Bitmap {
        val width = foreground.width
        val height = foreground.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val centerX = width / 2f
        val centerY = height / 2f
        // The radius exceeds the distance to any corner: for 1000x600 it is 800 while the corners
        // lie about 583 away, so the corners stop near 0.73 of the gradient and the last color is
        // never fully reached.
        val radius = maxOf(width, height) * 0.8f

        val colors = intArrayOf(
            Color.parseColor("#F5F5F5"),
            Color.parseColor("#D3D3D3"),
            Color.parseColor("#A9A9A9")
        )

        // The stops pin the middle color halfway between the center and the radius.
        val stops = floatArrayOf(0.0f, 0.5f, 1.0f)
        val gradient = RadialGradient(
            centerX,
            centerY,
            radius,
            colors,
            stops,
            Shader.TileMode.CLAMP
        )

        val paint = Paint().apply { shader = gradient }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return bitmap
    }

    private fun generateNatureBackground(foreground: Bitmap, prompt: String?): Bitmap {
        val width = foreground.width
        val height = foreground.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val colors = intArrayOf(
            Color.parseColor("#E0F7FA"),
            Color.parseColor("#80CBC4"),
            Color.parseColor("#00796B")
        )

        // The gradient runs vertically from the top edge to the bottom edge; null positions spread
        // the three colors evenly, so the middle one lands at mid-height.
        val gradient = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            colors,
            null,
            Shader.TileMode.CLAMP
        )

        val paint = Paint().apply { shader = gradient }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return bitmap
    }

    private fun generateColorBackground(foreground: Bitmap, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(foreground.width, foreground.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(color)
        return bitmap
    }

    private fun generateGradientBackground(foreground: Bitmap): Bitmap {
        val width = foreground.width
        val height = foreground.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val dominantColor = extractDominantColor(foreground)
        val hsv = FloatArray(3)
        Color.colorToHSV(dominantColor, hsv)
        // Rotate the hue by 180 degrees to get the complementary color
        hsv[0] = (hsv[0] + 180) % 360
        val complementaryColor = Color.HSVToColor(hsv)
        // Saturation drops by 0.3 but not below zero, and the rotated hue is kept; for example hue
        // 30 at saturation 0.8 gives hue 210 at 0.8 for the first color and at 0.5 for the second.
        hsv[1] = maxOf(0f, hsv[1] - 0.3f)
        val whiterBrighter = Color.HSVToColor(hsv)

        // The gradient runs diagonally from the top-left corner to the bottom-right corner.
        val gradient = LinearGradient(
            0f, 0f, width.toFloat(), height.toFloat(),
            complementaryColor,
            whiterBrighter,
            Shader.TileMode.CLAMP
        )

        val paint = Paint().apply { shader = gradient }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return bitmap
    }

    // Averages the mostly opaque pixels at a few fixed sample points
    private fun extractDominantColor(bitmap: Bitmap): Int {
        val width = bitmap.width
        val height = bitmap.height
        // Tiny bitmaps skip sampling and default to white.
        if (width < 10 || height < 10) return Color.WHITE

        var totalRed = 0L
        var totalGreen = 0L
        var totalBlue = 0L
        var pixelCount = 0

        // All five points lie on the top-left to bottom-right diagonal; for 100x100 they are
        // (50,50), (33,33), (66,66), (25,25) and (75,75).
        val samplePoints = listOf(
            Pair(width / 2, height / 2),
            Pair(width / 3, height / 3),
            Pair(width * 2 / 3, height * 2 / 3),
            Pair(width / 4, height / 4),
            Pair(width * 3 / 4, height * 3 / 4)
        )

        for (point in samplePoints) {
            val color = bitmap.getPixel(point.first, point.second)
            if (Color.alpha(color) > 128) {
                totalRed += Color.red(color)
                totalGreen += Color.green(color)
                totalBlue += Color.blue(color)
                pixelCount++
            }
        }
        // With no opaque sample the result is light gray; the averages use integer division, so
        // reds of 255, 254 and 254 average to 254.
        if (pixelCount == 0) return Color.LTGRAY
        return Color.rgb(
            (totalRed / pixelCount).toInt(),
            (totalGreen / pixelCount).toInt(),
            (totalBlue / pixelCount).toInt()
        )
    }
}
