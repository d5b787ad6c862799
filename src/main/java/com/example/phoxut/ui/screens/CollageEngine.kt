/*
 * Renders a list of bitmaps into one 2000-pixel-wide ARGB collage bitmap. It fills the background,
 * then computes one cell rectangle per bitmap from the layout. For each cell it draws the frame
 * decoration, masks the photo into a rounded or square shape on an offscreen layer and
 * center-crops it into that shape. An optional caption is drawn last, in a band kept free at the
 * bottom. One shared Paint is reused for the gradient, the masks and the photos, so its shader and
 * transfer mode are reset after each use, and cells are matched to bitmaps by list position.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import androidx.compose.ui.graphics.Color

object CollageEngine {
    
    /**
     * Returns a new bitmap on each call. Spacing sets the gap between cells and, doubled, the
     * outer padding; radius sets the corner rounding of masks, shadows and classic borders.
     */
    fun createCollage(
        bitmaps: List<Bitmap>,
        layout: MergeLayout,
        frame: FrameStyle,
        ratio: CollageAspectRatio,
        borderColor: Color,
        secondaryColor: Color = Color.White,
        bgStyle: BackgroundStyle = BackgroundStyle.SOLID,
        spacing: Float,
        radius: Float,
        caption: String
    ): Bitmap {
        // Fixed output width; the height follows the ratio or the layout
        val canvasWidth = 2000
        // Height is the width divided by the ratio when one is set, e.g. a ratio of 0.75 gives
        // 2666. Otherwise vertical layouts get 3000, horizontal ones 1400 and the others a 2000
        // square.
        val canvasHeight = if (ratio.ratio != null) {
            (canvasWidth / ratio.ratio).toInt()
        } else {
            (when (layout) {
                MergeLayout.VERTICAL -> canvasWidth * 1.5f
                MergeLayout.HORIZONTAL -> canvasWidth * 0.7f
                else -> canvasWidth.toFloat()
            }).toInt()
        }
        
        val outputBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        
        // Compose colors hold float channels from 0 to 1; scaling by 255 and truncating gives the
        // packed ARGB int the platform Canvas needs.
        val primaryInt = android.graphics.Color.argb(
            (borderColor.alpha * 255).toInt(),
            (borderColor.red * 255).toInt(),
            (borderColor.green * 255).toInt(),
            (borderColor.blue * 255).toInt()
        )
        
        val secondaryInt = android.graphics.Color.argb(
            (secondaryColor.alpha * 255).toInt(),
            (secondaryColor.red * 255).toInt(),
            (secondaryColor.green * 255).toInt(),
            (secondaryColor.blue * 255).toInt()
        )

        // Draw Background
        when (bgStyle) {
            BackgroundStyle.SOLID -> {
                canvas.drawColor(primaryInt)
            }
            BackgroundStyle.GRADIENT -> {
                // Vertical gradient from the primary color at the top to the secondary color at
                // the bottom. The shader is cleared afterwards because the same paint later draws
                // the clip masks and the photos.
                paint.shader = LinearGradient(0f, 0f, 0f, canvasHeight.toFloat(), primaryInt, secondaryInt, Shader.TileMode.CLAMP)
                canvas.drawRect(0f, 0f, canvasWidth.toFloat(), canvasHeight.toFloat(), paint)
                paint.shader = null
            }
            BackgroundStyle.BLUR -> {
                // Simple "Blur" effect: the first bitmap scaled to cover the canvas, drawn with transparency
                canvas.drawColor(primaryInt)
                if (bitmaps.isNotEmpty()) {
                    val bg = bitmaps[0]
                    // Cover scaling takes the larger factor so both sides fill the canvas, e.g. a
                    // 1000 by 500 photo on a 2000 square scales by 4 to 4000 by 2000 and shifts
                    // left by 1000 to stay centred.
                    val scale = Math.max(canvasWidth.toFloat() / bg.width, canvasHeight.toFloat() / bg.height)
                    val m = Matrix()
                    m.setScale(scale, scale)
                    m.postTranslate((canvasWidth - bg.width * scale) / 2, (canvasHeight - bg.height * scale) / 2)
                    // Alpha 100 of 255 lets the primary color show through the photo.
                    val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { alpha = 100 }
                    canvas.drawBitmap(bg, m, bgPaint)
                }
            }
        }

        // Usable area inside the padding, leaving room for the caption
        val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // Outer padding is twice the gap. With spacing 20, a 2000 square with a caption leaves
        // 1920 by 1770 for the cells once the 150-pixel caption band is removed.
        val padding = spacing * 2f
        val maxWidth = canvasWidth - (padding * 2)
        val maxHeight = canvasHeight - (padding * 2) - (if (caption.isNotEmpty()) 150 else 0)
        
        // For a non-empty list each layout adds one rect per bitmap, in bitmap order, so rects and
        // bitmaps share indices below.
        val rects = mutableListOf<RectF>()
        when (layout) {
            MergeLayout.VERTICAL -> {
                // The height is split evenly after subtracting the gaps, e.g. 3 photos in 1770
                // pixels with spacing 20 get 563.3 pixels each.
                val h = (maxHeight - (spacing * (bitmaps.size - 1))) / bitmaps.size
                bitmaps.indices.forEach { i ->
                    rects.add(RectF(padding, padding + i * (h + spacing), padding + maxWidth, padding + i * (h + spacing) + h))
                }
            }
            MergeLayout.HORIZONTAL -> {
                val w = (maxWidth - (spacing * (bitmaps.size - 1))) / bitmaps.size
                bitmaps.indices.forEach { i ->
                    rects.add(RectF(padding + i * (w + spacing), padding, padding + i * (w + spacing) + w, padding + maxHeight))
                }
            }
            MergeLayout.GRID -> {
                // One photo uses one column, two to four photos use two and more use three. Rows
                // round up, so 5 photos give 3 by 2, and 3 photos leave the fourth cell of a 2 by
                // 2 grid empty.
                val cols = if (bitmaps.size <= 1) 1 else if (bitmaps.size <= 4) 2 else 3
                val rows = (bitmaps.size + cols - 1) / cols
                val w = (maxWidth - (spacing * (cols - 1))) / cols
                val h = (maxHeight - (spacing * (rows - 1))) / rows
                bitmaps.indices.forEach { i ->
                    val col = i % cols
                    // Cells fill row by row: index i goes to column i mod cols and row i div cols.
                    val row = i / cols
                    rects.add(RectF(padding + col * (w + spacing), padding + row * (h + spacing), padding + col * (w + spacing) + w, padding + row * (h + spacing) + h))
                }
            }
            MergeLayout.STAGGERED -> {
                // Staggered arrangement depends on the count
                if (bitmaps.size == 1) {
                    rects.add(RectF(padding, padding, padding + maxWidth, padding + maxHeight))
                } else if (bitmaps.size == 2) {
                    // Two photos share the width 60 to 40, with the gap split evenly on either
                    // side of the dividing line.
                    val split = padding + maxWidth * 0.6f
                    val halfSpacing = spacing / 2f
                    rects.add(RectF(padding, padding, split - halfSpacing, padding + maxHeight))
                    rects.add(RectF(split + halfSpacing, padding, padding + maxWidth, padding + maxHeight))
                } else {
                    // General staggered layout; the main photo is the first one (index 0)
                    val largeW = maxWidth * 0.65f
                    
                    // Large one: full height on the left
                    rects.add(RectF(padding, padding, padding + largeW, padding + maxHeight))
                    
                    // Remaining small ones stacked on the right
                    val otherCount = bitmaps.size - 1
                    // The other photos stack in the right column, whose width is what remains
                    // after the 65 percent main cell and one gap. Their heights share the full
                    // usable height minus the gaps between them.
                    val smallHeight = (maxHeight - (spacing * (otherCount - 1))) / otherCount
                    for (i in 1 until bitmaps.size) {
                        val top = padding + (i - 1) * (smallHeight + spacing)
                        rects.add(RectF(padding + largeW + spacing, top, padding + maxWidth, top + smallHeight))
                    }
                }
            }
        }
        
        // In each cell, decorations behind the photo are drawn first and may shrink targetRect,
        // the area the photo is masked into.
        rects.forEachIndexed { index, baseRect ->
            val bitmap = bitmaps[index]
            var targetRect = RectF(baseRect)

            // Draw Frame Shadow/Border/Leave space for frame
            when (frame) {
                FrameStyle.SHADOW, FrameStyle.MODERN -> {
                    val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = android.graphics.Color.BLACK
                        alpha = 80
                        // The black fill at alpha 80 is drawn under the photo, which then covers
                        // it. Only its blurred shadow, offset 12 pixels right and down, shows
                        // around the cell edges.
                        setShadowLayer(25f, 12f, 12f, android.graphics.Color.BLACK)
                    }
                    canvas.drawRoundRect(baseRect, radius, radius, shadowPaint)
                }
                FrameStyle.POLAROID -> {
                    val polaroidPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = android.graphics.Color.WHITE }
                    canvas.drawRect(baseRect, polaroidPaint)
                    // Subtle border for the white frame itself
                    val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        style = Paint.Style.STROKE
                        strokeWidth = 2f
                        color = android.graphics.Color.LTGRAY
                    }
                    canvas.drawRect(baseRect, framePaint)
                    
                    val margin = 40f
                    // Insets 40 pixels on three sides and 140 at the bottom, leaving a wider white
                    // strip below the photo.
                    targetRect = RectF(baseRect.left + margin, baseRect.top + margin, baseRect.right - margin, baseRect.bottom - 140f)
                }
                FrameStyle.STAMP -> {
                    val stampPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = android.graphics.Color.WHITE }
                    canvas.drawRect(baseRect, stampPaint)
                    
                    // Draw "notches"
                    val notchPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = android.graphics.Color.TRANSPARENT
                        // CLEAR erases pixels to transparent in the output bitmap itself, so each
                        // circle removes both the white card and the background beneath it.
                        this.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                    }
                    val notchRadius = 15f
                    val spacingNotch = 50f
                    
                    // Top and Bottom
                    var x = baseRect.left
                    // Circles are centred on the edge lines every 50 pixels, starting at the left
                    // or top corner, so half of each circle falls outside the card.
                    while (x <= baseRect.right) {
                        canvas.drawCircle(x, baseRect.top, notchRadius, notchPaint)
                        canvas.drawCircle(x, baseRect.bottom, notchRadius, notchPaint)
                        x += spacingNotch
                    }
                    // Left and Right
                    var y = baseRect.top
                    while (y <= baseRect.bottom) {
                        canvas.drawCircle(baseRect.left, y, notchRadius, notchPaint)
                        canvas.drawCircle(baseRect.right, y, notchRadius, notchPaint)
                        y += spacingNotch
                    }
                    notchPaint.xfermode = null
                    val margin = 50f
                    targetRect = RectF(baseRect.left + margin, baseRect.top + margin, baseRect.right - margin, baseRect.bottom - margin)
                }
                else -> {}
            }

            // An offscreen layer bounded by targetRect isolates the mask, so SRC_IN below sees
            // only the mask and not the background or decorations already drawn.
            val saveId = canvas.saveLayer(targetRect, null)
            
            // Clip and Draw Photo
            val clipPath = Path().apply {
                val r = if (frame == FrameStyle.POLAROID || frame == FrameStyle.STAMP) 0f else radius
                addRoundRect(targetRect, r, r, Path.Direction.CW)
            }
            // The shared paint, opaque black by default, paints the mask shape; its anti-aliased
            // edge gives smoother corners than a hard clip.
            canvas.drawPath(clipPath, paint) // Path for Soft Clipping

            // SRC_IN keeps bitmap pixels only where the mask has alpha, so the mask must already
            // be drawn when this mode is set.
            paint.xfermode = xfermode
            val scale: Float
            val dx: Float
            val dy: Float
            // Compares aspect ratios by cross-multiplying. A wider photo is scaled to the cell
            // height and its sides overflow, e.g. a 4000 by 3000 photo in a 1000 square scales by
            // 1/3 to 1333 wide, with dx of about -167.
            if (bitmap.width * targetRect.height() > targetRect.width() * bitmap.height) {
                scale = targetRect.height() / bitmap.height.toFloat()
                dx = (targetRect.width() - bitmap.width * scale) * 0.5f
                dy = 0f
            } else {
                scale = targetRect.width() / bitmap.width.toFloat()
                dx = 0f
                dy = (targetRect.height() - bitmap.height * scale) * 0.5f
            }

            val m = Matrix()
            m.setScale(scale, scale)
            m.postTranslate(targetRect.left + dx, targetRect.top + dy)
            canvas.drawBitmap(bitmap, m, paint)
            // Cleared so the next cell's mask draws normally; restoring then composites the masked
            // photo onto the collage.
            paint.xfermode = null
            canvas.restoreToCount(saveId)

            // Draw Classic Border (if applicable)
            if (frame == FrameStyle.CLASSIC) {
                val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeWidth = 15f
                    color = android.graphics.Color.WHITE
                }
                // The 15-pixel stroke is centred on the photo edge, so half of it overlaps the
                // photo.
                canvas.drawRoundRect(targetRect, radius, radius, borderPaint)
            }
        }

        // Draw Caption
        if (caption.isNotEmpty()) {
            // Text is black only for a solid background whose border color equals white exactly.
            // The black shadow layer adds a glow behind the text.
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // Black text on a solid white background, white text otherwise
                color = if (bgStyle == BackgroundStyle.SOLID && borderColor == Color.White) android.graphics.Color.BLACK else android.graphics.Color.WHITE
                textSize = 90f
                textAlign = Paint.Align.CENTER
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                setShadowLayer(10f, 0f, 0f, android.graphics.Color.BLACK)
            }
            // Centred horizontally, with its baseline 60 pixels above the bottom, inside the
            // 150-pixel band removed from maxHeight.
            canvas.drawText(caption, canvasWidth / 2f, canvasHeight - 60f, textPaint)
        }

        return outputBitmap
    }
}
