/*
 * Runs ML Kit object detection on one bitmap and turns each detected object into a
 * DetectedSubject. The detector is built once per instance from the options and reused by every
 * detectSubjects call until close releases it. For each object, the first label's text picks a
 * SubjectType, which in turn picks the suggested background styles, while the bounding box is
 * scored by its position and size relative to the whole image.
 */
package com.example.phoxut.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.objects.ObjectDetection
import com.google.mlkit.vision.objects.ObjectDetector
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

class SubjectDetector(private val context: Context) {

    /**
     * Single-image mode with multiple objects and classification enabled, so one call can return
     * several objects, each with labels.
     */
    private val options = ObjectDetectorOptions.Builder()
        .setDetectorMode(ObjectDetectorOptions.SINGLE_IMAGE_MODE)
        .enableMultipleObjects()
        .enableClassification()
        .build()

    private val detector: ObjectDetector = ObjectDetection.getClient(options)

    suspend fun detectSubjects(bitmap: Bitmap): List<DetectedSubject> {
        // A rotation of 0 means the bitmap is taken as already upright.
        val inputImage = InputImage.fromBitmap(bitmap, 0)

        // Any failure returns an empty list, the same as finding no objects; a cancelled caller
        // is cancelled.
        return try {
            val result = detector.process(inputImage).await()
            result.map { detectedObject ->
                val label = detectedObject.labels.firstOrNull()
                val subjectType = mapToSubjectType(label?.text)
                val boundingBox = detectedObject.boundingBox
                // An object with no labels gets confidence 0 and type OTHER.
                val confidence = detectedObject.labels.firstOrNull()?.confidence ?: 0f

                DetectedSubject(
                    boundingBox = boundingBox,
                    subjectType = subjectType,
                    confidence = confidence,
                    quality = assessSubjectQuality(bitmap, detectedObject.boundingBox),
                    suggestedBackgrounds = suggestBackgrounds(subjectType)
                )
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            emptyList()
        }
    }

    private fun mapToSubjectType(label: String?): SubjectType {
        // Matching is case-insensitive but exact; a null label or any other text falls to OTHER.
        return when (label?.lowercase()) {
            "person", "man", "woman", "human" -> SubjectType.PERSON
            "animal", "bird", "cat", "dog" -> SubjectType.ANIMAL
            "product", "fashion good", "home good" -> SubjectType.PRODUCT
            else -> SubjectType.OTHER
        }
    }

    /**
     * The score starts at 1.0, loses 0.3 if the box comes within 5% of any edge and 0.2 if it
     * covers under 15% or over 85% of the image, so results range from 0.5 to 1.0. For example,
     * box (10,100,500,600) in a 1000x1000 image: left 10 is below 50, giving 0.7, and the area
     * ratio 0.245 is in range, so the result is 0.7.
     */
    private fun assessSubjectQuality(bitmap: Bitmap, boundingBox: Rect): Float {
        val imageWidth = bitmap.width
        val imageHeight = bitmap.height

        val margin = 0.05f
        val isMarginal = boundingBox.left < imageWidth * margin ||
                boundingBox.top < imageHeight * margin ||
                boundingBox.right > imageWidth - imageWidth * margin ||
                boundingBox.bottom > imageHeight - imageHeight * margin

        val area = boundingBox.width() * boundingBox.height()
        val totalArea = imageWidth * imageHeight
        val areaRatio = area.toFloat() / totalArea
        val isGoodSized = areaRatio in 0.15f..0.85f

        var quality = 1.0f
        if (isMarginal) quality -= 0.3f
        if (!isGoodSized) quality -= 0.2f
        return quality.coerceIn(0f, 1f)
    }

    private fun suggestBackgrounds(type: SubjectType): List<SmartBackgroundGenerator.BackgroundStyle> {
        // Every SubjectType maps to exactly two styles, and GRADIENT appears for three of the four
        // types.
        return when (type) {
            SubjectType.PERSON -> listOf(SmartBackgroundGenerator.BackgroundStyle.PROFESSIONAL, SmartBackgroundGenerator.BackgroundStyle.GRADIENT)
            SubjectType.PRODUCT -> listOf(SmartBackgroundGenerator.BackgroundStyle.SOLID_COLOR, SmartBackgroundGenerator.BackgroundStyle.PROFESSIONAL)
            SubjectType.ANIMAL -> listOf(SmartBackgroundGenerator.BackgroundStyle.NATURE, SmartBackgroundGenerator.BackgroundStyle.GRADIENT)
            SubjectType.OTHER -> listOf(SmartBackgroundGenerator.BackgroundStyle.GRADIENT, SmartBackgroundGenerator.BackgroundStyle.SOLID_COLOR)
        }
    }

    /**
     * Releases the detector created at construction.
     */
    fun close() {
        detector.close()
    }
}
