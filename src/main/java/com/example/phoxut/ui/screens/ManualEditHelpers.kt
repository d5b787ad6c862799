package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import com.example.phoxut.ui.models.ManualTool
import kotlin.math.abs
import kotlin.math.min

/**
 * Maps a touch in the view to a bitmap pixel. The bitmap is drawn fitted and centred in the view,
 * then scaled by zoom about the view's centre and moved by pan (a graphicsLayer with scale = zoom
 * and translation = pan). Null when the touch falls outside the bitmap.
 */
fun screenToBitmapCoord(
    position: Offset,
    viewSize: Size,
    bitmapWidth: Int,
    bitmapHeight: Int,
    zoom: Float,
    pan: Offset,
): Pair<Int, Int>? {
    if (viewSize.width <= 0f || viewSize.height <= 0f) return null
    val fit = min(viewSize.width / bitmapWidth, viewSize.height / bitmapHeight)
    val center = Offset(viewSize.width / 2f, viewSize.height / 2f)
    val unzoomed = center + (position - center - pan) / zoom
    val x = ((unzoomed.x - (viewSize.width - bitmapWidth * fit) / 2f) / fit).toInt()
    val y = ((unzoomed.y - (viewSize.height - bitmapHeight * fit) / 2f) / fit).toInt()
    return if (x in 0 until bitmapWidth && y in 0 until bitmapHeight) x to y else null
}

/**
 * Pushes a copy of the bitmap as it is now, for ManualEditViewUndoIcon's undo to pop.
 */
fun manualEditSaveToUndo(undoStack: SnapshotStateList<Bitmap>, bitmap: Bitmap) {
    undoStack.add(bitmap.copy(Bitmap.Config.ARGB_8888, true))
}

// ERASE clears the alpha under the brush; RESTORE paints the original's pixels back.
private fun brushPaint(original: Bitmap, tool: ManualTool, brushSize: Float) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    strokeWidth = brushSize
    strokeCap = Paint.Cap.ROUND
    if (tool == ManualTool.RESTORE) {
        shader = BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    } else {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
}

fun drawBrush(x: Float, y: Float, bitmap: Bitmap, original: Bitmap, tool: ManualTool, brushSize: Float) {
    Canvas(bitmap).drawCircle(x, y, brushSize / 2f, brushPaint(original, tool, brushSize))
}

fun drawLine(
    fromX: Float,
    fromY: Float,
    toX: Float,
    toY: Float,
    bitmap: Bitmap,
    original: Bitmap,
    tool: ManualTool,
    brushSize: Float,
) {
    Canvas(bitmap).drawLine(fromX, fromY, toX, toY, brushPaint(original, tool, brushSize))
}

/**
 * Inside the stroked selection (its non-transparent pixels), clears every pixel whose original
 * colour lies within a tolerance of the sampled colour.
 */
fun magicBrushProcess(edited: Bitmap, original: Bitmap, selection: Bitmap, sampledColor: Int, brushSize: Int) {
    val w = edited.width
    val h = edited.height
    val pixels = IntArray(w * h)
    val originalPixels = IntArray(w * h)
    val selected = IntArray(w * h)
    edited.getPixels(pixels, 0, w, 0, 0, w, h)
    original.getPixels(originalPixels, 0, w, 0, 0, w, h)
    selection.getPixels(selected, 0, w, 0, 0, w, h)
    val tolerance = 60
    for (i in pixels.indices) {
        if (Color.alpha(selected[i]) == 0) continue
        val c = originalPixels[i]
        val distance = abs(Color.red(c) - Color.red(sampledColor)) +
            abs(Color.green(c) - Color.green(sampledColor)) +
            abs(Color.blue(c) - Color.blue(sampledColor))
        if (distance <= tolerance) pixels[i] = Color.TRANSPARENT
    }
    edited.setPixels(pixels, 0, w, 0, 0, w, h)
}
