// Stand-in for ML Kit's ObjectDetector: the real one runs a neural network through Play services'
// native code, which is not here. This one marks pixels whose colour differs from the colour
// dominating the image border (foregroundConfidence >= 0.5), groups them into 8-connected regions
// and boxes each region, largest first (at most 5, or only the largest without
// enableMultipleObjects). Results come back through the real Play Tasks API.
package com.google.mlkit.vision.objects

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.foregroundConfidence
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions
import kotlin.math.max

class ObjectDetector internal constructor(private val options: ObjectDetectorOptions) {

    @Volatile
    private var closed = false

    fun process(image: InputImage): Task<List<DetectedObject>> {
        val source = TaskCompletionSource<List<DetectedObject>>()
        try {
            check(!closed) { "ObjectDetector has been closed" }
            val bitmap = image.bitmap
            val boxes = regionBoxes(foregroundConfidence(bitmap), bitmap.width, bitmap.height)
            val kept = boxes.take(if (options.multipleObjects) MAX_OBJECTS else 1)
            source.setResult(kept.map { DetectedObject(it, emptyList()) })
        } catch (e: Exception) {
            source.setException(e)
        }
        return source.task
    }

    fun close() {
        closed = true
    }

    /** Boxes (right/bottom exclusive) of the 8-connected foreground regions, largest area first. */
    private fun regionBoxes(confidence: FloatArray, w: Int, h: Int): List<Rect> {
        val visited = BooleanArray(confidence.size)
        // Specks smaller than this (0.1% of the image, at least 4 pixels) are noise, not objects.
        val minArea = max(4, confidence.size / 1000)
        val regions = mutableListOf<Pair<Int, Rect>>()
        val stack = IntArray(confidence.size)
        for (start in confidence.indices) {
            if (visited[start] || confidence[start] < 0.5f) continue
            visited[start] = true
            var top = 0
            stack[top++] = start
            var area = 0
            var minX = w; var minY = h; var maxX = -1; var maxY = -1
            while (top > 0) {
                val i = stack[--top]
                val x = i % w
                val y = i / w
                area++
                if (x < minX) minX = x
                if (x > maxX) maxX = x
                if (y < minY) minY = y
                if (y > maxY) maxY = y
                for (ny in y - 1..y + 1) {
                    if (ny < 0 || ny >= h) continue
                    for (nx in x - 1..x + 1) {
                        if (nx < 0 || nx >= w) continue
                        val n = ny * w + nx
                        if (!visited[n] && confidence[n] >= 0.5f) {
                            visited[n] = true
                            stack[top++] = n
                        }
                    }
                }
            }
            if (area >= minArea) regions.add(area to Rect(minX, minY, maxX + 1, maxY + 1))
        }
        return regions.sortedByDescending { it.first }.map { it.second }
    }

    private companion object {
        const val MAX_OBJECTS = 5
    }
}
