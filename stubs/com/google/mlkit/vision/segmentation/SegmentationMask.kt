// Stand-in for ML Kit's SegmentationMask: width * height float confidences (0..1, row by row,
// native byte order) in a direct buffer, as the real mask has.
package com.google.mlkit.vision.segmentation

import java.nio.ByteBuffer

class SegmentationMask internal constructor(
    val buffer: ByteBuffer,
    val width: Int,
    val height: Int
)
