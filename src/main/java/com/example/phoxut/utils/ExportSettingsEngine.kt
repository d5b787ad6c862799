/*
 * Maps a use case to a preset export configuration, and turns a resolution choice into pixel
 * dimensions for a bitmap. recommendExportConfig does not read the bitmap; it returns one fixed
 * preset per use case. getTargetDimensions sets the width to a fixed value per resolution and
 * derives the height from the source aspect ratio.
 */
package com.example.phoxut.utils

import android.graphics.Bitmap

class ExportSettingsEngine {

    data class ExportConfig(
        val format: ImageExportFormat = ImageExportFormat.PNG,
        val quality: Int = 100,
        val resolution: ExportResolution = ExportResolution.AUTO,
        val colorSpace: ExportColorSpace = ExportColorSpace.SRGB,
        val metadata: ImageMetadata? = null
    )

    fun recommendExportConfig(
        bitmap: Bitmap,
        useCase: UseCase
    ): ExportConfig {
        return when (useCase) {
            UseCase.SOCIAL_MEDIA -> ExportConfig(
                format = ImageExportFormat.JPEG,
                quality = 85,
                resolution = ExportResolution.FHD
            )
            UseCase.PRINT -> ExportConfig(
                format = ImageExportFormat.PNG,
                quality = 100,
                resolution = ExportResolution.UHD,
                colorSpace = ExportColorSpace.ADOBE_RGB
            )
            UseCase.WEBSITE -> ExportConfig(
                format = ImageExportFormat.WEBP,
                quality = 80,
                resolution = ExportResolution.HD
            )
        }
    }

    fun getTargetDimensions(bitmap: Bitmap, resolution: ExportResolution): Pair<Int, Int> {
        val aspectRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
        val targetWidth = when (resolution) {
            // AUTO returns early with the unchanged source size, so the aspect ratio is not used.
            ExportResolution.AUTO -> return bitmap.width to bitmap.height
            ExportResolution.UHD -> 3840
            ExportResolution.FHD -> 1920
            ExportResolution.HD -> 1280
        }
        // Height keeps the source aspect and is truncated: a 2000x1000 bitmap at HD gives 1280 /
        // 2.0 = 640. The target can be larger than the source.
        val targetHeight = (targetWidth / aspectRatio).toInt()
        return targetWidth to targetHeight
    }
}
