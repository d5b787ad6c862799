/*
 * Defines the closed set of image operations a batch job can apply, so a when expression over an
 * ImageOperation can cover every case without an else branch.
 */
package com.example.phoxut.data.models

import com.example.phoxut.ui.models.ExportFormat

sealed class ImageOperation {
    data class SmartResize(val width: Int, val height: Int) : ImageOperation()
    data class AutoEnhance(val intensity: Float = 0.7f) : ImageOperation()
    data class Export(val format: ExportFormat) : ImageOperation()
    object RemoveBackground : ImageOperation()
}
