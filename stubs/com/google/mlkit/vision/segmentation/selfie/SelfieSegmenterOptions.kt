// Stand-in for ML Kit's SelfieSegmenterOptions: the settings of the stand-in selfie segmenter
// (see Segmenter); the mode is kept but changes nothing, since every image is handled alone.
package com.google.mlkit.vision.segmentation.selfie

class SelfieSegmenterOptions private constructor(internal val detectorMode: Int) {

    class Builder {
        private var detectorMode = STREAM_MODE

        fun setDetectorMode(mode: Int): Builder {
            detectorMode = mode
            return this
        }

        fun build(): SelfieSegmenterOptions = SelfieSegmenterOptions(detectorMode)
    }

    companion object {
        const val STREAM_MODE = 1
        const val SINGLE_IMAGE_MODE = 2
    }
}
