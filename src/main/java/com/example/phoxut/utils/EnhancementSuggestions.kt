package com.example.phoxut.utils

import android.graphics.RectF

/**
 * compositionGuidelines is nullable, so callers must handle having no guideline.
 */
data class EnhancementSuggestions(
    val needsLightingBoost: Boolean,
    val needsSharpeningSuggestion: Boolean,
    val needsNoiseReductionWarning: Boolean,
    val compositionGuidelines: RectF?,
    val backgroundQualityScore: Float
)
