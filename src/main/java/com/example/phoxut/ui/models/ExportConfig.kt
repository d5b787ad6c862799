/*
 * Groups the format, quality, resolution and shadow choice for one export.
 */
package com.example.phoxut.ui.models

data class ExportConfig(
    val format: ExportFormat,
    val quality: Float,
    val resolution: ExportResolution,
    val includeShadow: Boolean
)
