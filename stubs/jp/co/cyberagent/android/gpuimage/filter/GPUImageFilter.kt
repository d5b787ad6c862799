// Stand-in for GPUImage's base filter: in the real library an OpenGL ES shader program; here a
// per-pixel colour function that GPUImage applies on the CPU. The base filter changes nothing.
package jp.co.cyberagent.android.gpuimage.filter

open class GPUImageFilter {
    /** Adjusts one pixel in place: [rgb] holds red, green and blue in 0..1. */
    internal open fun adjust(rgb: FloatArray) {}
}

/** Rec. 709 luma of a 0..1 RGB triple. */
internal fun luminance(rgb: FloatArray): Float = 0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2]
