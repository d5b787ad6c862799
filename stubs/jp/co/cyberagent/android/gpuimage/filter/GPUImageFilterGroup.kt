// Stand-in for GPUImage's filter group: applies its filters one after another in list order,
// clamping to 0..1 between them as the real library's 8-bit intermediate textures do.
package jp.co.cyberagent.android.gpuimage.filter

class GPUImageFilterGroup(filters: List<GPUImageFilter>) : GPUImageFilter() {

    private val filters = filters.toList()

    override fun adjust(rgb: FloatArray) {
        for (filter in filters) {
            filter.adjust(rgb)
            for (c in 0..2) rgb[c] = rgb[c].coerceIn(0f, 1f)
        }
    }
}
