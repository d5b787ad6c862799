// Stand-in for ML Kit's default ObjectDetectorOptions: the settings of the stand-in detector (see
// ObjectDetector). Multiple-objects mode decides whether one or several boxes come back;
// classification is accepted but there is no classifier here, so labels stay empty.
package com.google.mlkit.vision.objects.defaults

class ObjectDetectorOptions private constructor(
    internal val detectorMode: Int,
    internal val multipleObjects: Boolean,
    internal val classification: Boolean
) {

    class Builder {
        private var detectorMode = STREAM_MODE
        private var multipleObjects = false
        private var classification = false

        fun setDetectorMode(mode: Int): Builder {
            detectorMode = mode
            return this
        }

        fun enableMultipleObjects(): Builder {
            multipleObjects = true
            return this
        }

        fun enableClassification(): Builder {
            classification = true
            return this
        }

        fun build(): ObjectDetectorOptions = ObjectDetectorOptions(detectorMode, multipleObjects, classification)
    }

    companion object {
        const val STREAM_MODE = 1
        const val SINGLE_IMAGE_MODE = 2
    }
}
