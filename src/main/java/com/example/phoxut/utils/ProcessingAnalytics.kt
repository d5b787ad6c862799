/*
 * Logs a formatted metrics block for one processing run, switching to the IO dispatcher, and maps
 * each image category to a background-removal processor; the two methods share no state, so
 * callers may use them in any order.
 */
package com.example.phoxut.utils

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Analytics and metrics tracking for image processing operations
 */
class ProcessingAnalytics {

    /**
     * Logs processing metrics for analysis
     */
    suspend fun trackProcessingMetrics(
        featureName: String,
        imageSize: Long,
        durationMs: Long,
        success: Boolean,
        source: String
    ) = withContext(Dispatchers.IO) {
        // imageSize is divided by 1,000,000, so a value of 2,500,000 prints as 2.5 MB.
        val metrics = """
            [METRICS] $featureName
            - Status: ${if (success) "SUCCESS" else "FAILED"}
            - Duration: ${durationMs}ms
            - Image Size: ${imageSize / 1_000_000.0} MB
            - Model: $source
        """.trimIndent()

        Log.i("ProcessingAnalytics", metrics)
    }

    /**
     * Determines which model to use based on image characteristics
     */
    fun getOptimalModel(imageType: ImageType): ProcessorType {
        // This when has no else branch, so a new ImageType value without a case here stops
        // compilation.
        return when (imageType) {
            ImageType.PORTRAIT -> ProcessorType.MODNet
            ImageType.PRODUCT -> ProcessorType.BiRefNet
            ImageType.COMPLEX_SCENE -> ProcessorType.SAM
            ImageType.SIMPLE_OBJECT -> ProcessorType.MLKit
        }
    }
}
