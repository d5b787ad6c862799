package com.example.phoxut.utils

import android.graphics.Bitmap

/**
 * Complete scene understanding result
 */
data class SceneInfo(
    val lighting: LightingCondition,
    val depthMap: Bitmap?,
    val foregroundLayers: List<DepthLayer>,
    val backgroundType: BackgroundType
)
