// Stand-in for GPUImage's highlight/shadow filter (a shader in the real library): lifts dark tones
// by up to half of [shadows] (0 = no effect) and lowers bright tones by up to half of
// 1 - [highlights] (1 = no effect), each weighted by how dark or bright the pixel's luminance is.
package jp.co.cyberagent.android.gpuimage.filter

class GPUImageHighlightShadowFilter(
    private val shadows: Float,
    private val highlights: Float
) : GPUImageFilter() {

    override fun adjust(rgb: FloatArray) {
        val l = luminance(rgb).coerceIn(0f, 1f)
        val darkWeight = (1f - l) * (1f - l)
        val brightWeight = l * l
        val delta = 0.5f * shadows * darkWeight - 0.5f * (1f - highlights) * brightWeight
        for (c in 0..2) rgb[c] += delta
    }
}
