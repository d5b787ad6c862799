/*
 * Describes one detected subject with its bounds, type, confidence and quality scores, and
 * suggested background styles.
 */
package com.example.phoxut.utils

import android.graphics.Rect

data class DetectedSubject(
    val boundingBox: Rect,
    val subjectType: SubjectType,
    val confidence: Float,
    val quality: Float,
    val suggestedBackgrounds: List<SmartBackgroundGenerator.BackgroundStyle>
)
