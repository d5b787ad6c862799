package com.example.phoxut.utils

import android.graphics.RectF

/**
 * suggestedCrop is nullable, so callers must handle having no crop.
 */
data class EnhancementSuggestions(
    val needsLighting: Boolean,
    val needsSharpening: Boolean,
    val needsDenoising: Boolean,
    val suggestedCrop: RectF?,
    val backgroundQuality: Float
)
