/*
 * Turns touch gestures on the editing surface into edits on a bitmap, or into pinch zoom and pan.
 * Each gesture maps its first touch through screenToBitmapCoord, using the current zoom and pan.
 * If that point is inside the bitmap, it pushes one undo snapshot and then either starts a
 * magic-brush selection or stamps the brush. Later single-finger moves draw segments, either into
 * the selection mask or straight onto editedBitmap. Once two pointers appear, the rest of the
 * gesture only zooms and pans. On release, a magic stroke is applied through magicBrushProcess.
 * The bitmaps change in place, so drawIteration is bumped after each change to give observers a
 * state change.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.toSize
import com.example.phoxut.ui.models.ManualTool

/**
 * Keeps no state of its own between gestures; everything it changes is a bitmap it was given or
 * Compose state shared with the screen.
 */
internal class ManualEditPointerHandler(
    private val editedBitmap: Bitmap,
    private val selectionCanvas: Canvas,
    private val selectionPaint: Paint,
    private val original: Bitmap,
    private val selectionBitmap: Bitmap,
    private val activeTool: MutableState<ManualTool>,
    private val zoomScale: MutableFloatState,
    private val panOffset: MutableState<Offset>,
    private val undoStack: SnapshotStateList<Bitmap>,
    private val startColor: MutableIntState,
    private val brushSize: MutableFloatState,
    private val lastDrawPosition: MutableState<Offset?>,
    private val drawIteration: MutableIntState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown()
            if (activeTool.value == null) return@awaitEachGesture
            // A null result skips the first mark, but the loop below still runs, so a pinch can
            // still zoom.
            val start = screenToBitmapCoord(
                down.position,
                size.toSize(),
                editedBitmap.width,
                editedBitmap.height,
                zoomScale.floatValue,
                panOffset.value,
            )
            if (start != null) {
                val bx = start.first.toFloat()
                val by = start.second.toFloat()
                if (bx in 0f..editedBitmap.width.toFloat() && by in 0f..editedBitmap.height.toFloat()) {
                    // This is the only undo push in a gesture, and it happens before any pixel
                    // changes.
                    manualEditSaveToUndo(undoStack, editedBitmap)
                    if (activeTool.value == ManualTool.MAGIC) {
                        // The magic brush samples the colour under the first touch and collects a selection mask
                        selectionBitmap.eraseColor(Color.TRANSPARENT)
                        // Sampled from the unedited original, so earlier edits do not affect the
                        // colour picked.
                        startColor.intValue = original.getPixel(bx.toInt(), by.toInt())
                    } else {
                        drawBrush(bx, by, editedBitmap, original, activeTool.value, brushSize.floatValue)
                    }
                    // Stores the screen position, not the bitmap coordinate.
                    lastDrawPosition.value = down.position
                    drawIteration.intValue = drawIteration.intValue + 1
                }
            }
            // Once set, it stays set for the rest of the gesture: later single-pointer events are
            // ignored, and the magic apply is skipped.
            var beganMultiTouch = false
            while (true) {
                val event = awaitPointerEvent()
                // The gesture ends only when every pointer is lifted.
                if (event.changes.none { it.pressed }) break

                if (event.changes.size >= 2) {
                    beganMultiTouch = true
                    lastDrawPosition.value = null
                    val zoomChange = event.calculateZoom()
                    val panChange = event.calculatePan()
                    val oldZoom = zoomScale.floatValue
                    // Example: zoom 8 with change 1.5 gives 12, which is clamped to 10. Then
                    // scaleDiff is 1.25, and a pan of (100,0) plus a change of (20,0) becomes
                    // (150,0).
                    zoomScale.floatValue = (zoomScale.floatValue * zoomChange).coerceIn(1f, 10f)
                    val scaleDiff = zoomScale.floatValue / oldZoom
                    panOffset.value = (panOffset.value + panChange) * scaleDiff
                    event.changes.forEach { it.consume() }
                } else if (!beganMultiTouch) {
                    val change = event.changes[0]
                    val curr = screenToBitmapCoord(
                        change.position,
                        size.toSize(),
                        editedBitmap.width,
                        editedBitmap.height,
                        zoomScale.floatValue,
                        panOffset.value,
                    )
                    // Both ends of the segment use the same zoom and pan, so a zoom change between
                    // events cannot split one segment across two mappings.
                    val prev = screenToBitmapCoord(
                        change.previousPosition,
                        size.toSize(),
                        editedBitmap.width,
                        editedBitmap.height,
                        zoomScale.floatValue,
                        panOffset.value,
                    )
                    if (curr != null && prev != null) {
                        val cx = curr.first.toFloat()
                        val cy = curr.second.toFloat()
                        val px = prev.first.toFloat()
                        val py = prev.second.toFloat()
                        if (activeTool.value == ManualTool.MAGIC) {
                            // The width is divided by zoom: a brush size of 40 at zoom 4 draws a
                            // 10-pixel-wide line in the mask.
                            selectionPaint.strokeWidth = brushSize.floatValue / zoomScale.floatValue
                            selectionCanvas.drawLine(px, py, cx, cy, selectionPaint)
                        } else {
                            drawLine(
                                px,
                                py,
                                cx,
                                cy,
                                editedBitmap,
                                original,
                                activeTool.value,
                                brushSize.floatValue,
                            )
                        }
                        lastDrawPosition.value = change.position
                        drawIteration.intValue = drawIteration.intValue + 1
                    }
                    change.consume()
                }
            }
            // After a pinch, the collected mask is not applied; it is cleared at the next magic
            // touch-down instead.
            if (!beganMultiTouch && activeTool.value == ManualTool.MAGIC) {
                // The brush size is truncated to an Int here, so 12.7 becomes 12.
                magicBrushProcess(
                    editedBitmap,
                    original,
                    selectionBitmap,
                    startColor.intValue,
                    brushSize.floatValue.toInt(),
                )
                // Cleared so the next stroke starts from an empty mask.
                selectionBitmap.eraseColor(Color.TRANSPARENT)
            }
            // Reset at the end of every gesture, including gestures where nothing was drawn.
            lastDrawPosition.value = null
            drawIteration.intValue = drawIteration.intValue + 1
        }
    }
}
