// Stand-in for ML Kit's selfie Segmenter: the real one runs a neural network through Play
// services' native code, which is not here. This one scores each pixel by how far its colour is
// from the colour dominating the image border (foregroundConfidence), so a subject on a plain
// background comes out 1 and the background 0. Results come back through the real Play Tasks API.
package com.google.mlkit.vision.segmentation

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.foregroundConfidence
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import java.nio.ByteBuffer
import java.nio.ByteOrder

class Segmenter internal constructor(options: SelfieSegmenterOptions) {

    @Volatile
    private var closed = false

    fun process(image: InputImage): Task<SegmentationMask> {
        val source = TaskCompletionSource<SegmentationMask>()
        try {
            check(!closed) { "Segmenter has been closed" }
            val bitmap = image.bitmap
            val confidence = foregroundConfidence(bitmap)
            val buffer = ByteBuffer.allocateDirect(confidence.size * 4).order(ByteOrder.nativeOrder())
            buffer.asFloatBuffer().put(confidence)
            buffer.rewind()
            source.setResult(SegmentationMask(buffer, bitmap.width, bitmap.height))
        } catch (e: Exception) {
            source.setException(e)
        }
        return source.task
    }

    fun close() {
        closed = true
    }
}
