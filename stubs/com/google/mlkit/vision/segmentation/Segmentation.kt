// Stand-in for ML Kit's Segmentation entry point: hands out the pixel-based stand-in segmenter.
package com.google.mlkit.vision.segmentation

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions

object Segmentation {
    @JvmStatic
    fun getClient(options: SelfieSegmenterOptions): Segmenter = Segmenter(options)
}
