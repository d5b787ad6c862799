// Stand-in for ML Kit's DetectedObject: a box in image pixels and its labels (always empty from
// the stand-in detector, which has no classifier).
package com.google.mlkit.vision.objects

import android.graphics.Rect

class DetectedObject internal constructor(
    val boundingBox: Rect,
    val labels: List<Label>
) {
    class Label internal constructor(val text: String, val confidence: Float)
}
