// Stand-in for ML Kit's ObjectDetection entry point: hands out the pixel-based stand-in detector.
package com.google.mlkit.vision.objects

import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions

object ObjectDetection {
    @JvmStatic
    fun getClient(options: ObjectDetectorOptions): ObjectDetector = ObjectDetector(options)
}
