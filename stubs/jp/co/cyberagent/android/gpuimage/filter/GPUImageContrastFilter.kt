// Stand-in for GPUImage's contrast filter (a shader in the real library): scales each colour
// channel's distance from mid grey 0.5 by [contrast] (1 = no change, below 1 flatter).
package jp.co.cyberagent.android.gpuimage.filter

class GPUImageContrastFilter(private val contrast: Float) : GPUImageFilter() {

    override fun adjust(rgb: FloatArray) {
        for (c in 0..2) rgb[c] = (rgb[c] - 0.5f) * contrast + 0.5f
    }
}
