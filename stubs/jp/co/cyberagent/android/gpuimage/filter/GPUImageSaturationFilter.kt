// Stand-in for GPUImage's saturation filter (a shader in the real library): mixes each pixel
// between its luminance grey (saturation 0) and its own colour (saturation 1); above 1 boosts.
package jp.co.cyberagent.android.gpuimage.filter

class GPUImageSaturationFilter(private val saturation: Float) : GPUImageFilter() {

    override fun adjust(rgb: FloatArray) {
        val grey = luminance(rgb)
        for (c in 0..2) rgb[c] = grey + (rgb[c] - grey) * saturation
    }
}
