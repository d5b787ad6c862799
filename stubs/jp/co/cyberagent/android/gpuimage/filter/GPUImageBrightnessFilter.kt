// Stand-in for GPUImage's brightness filter (a shader in the real library): adds [brightness]
// (-1..1, 0 = no change) to each colour channel.
package jp.co.cyberagent.android.gpuimage.filter

class GPUImageBrightnessFilter(private val brightness: Float) : GPUImageFilter() {

    override fun adjust(rgb: FloatArray) {
        for (c in 0..2) rgb[c] += brightness
    }
}
