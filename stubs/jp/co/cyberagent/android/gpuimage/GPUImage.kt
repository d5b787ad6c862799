// Stand-in for GPUImage: the real library renders filters with OpenGL ES shaders, which cannot run
// here. This one applies the same colour adjustments on the CPU, pixel by pixel, keeping alpha,
// and returns a new ARGB_8888 bitmap.
package jp.co.cyberagent.android.gpuimage

import android.content.Context
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImage(context: Context) {

    private var image: Bitmap? = null
    private var filter: GPUImageFilter = GPUImageFilter()

    fun setImage(bitmap: Bitmap) {
        image = bitmap
    }

    fun setFilter(filter: GPUImageFilter) {
        this.filter = filter
    }

    fun getBitmapWithFilterApplied(): Bitmap {
        val source = checkNotNull(image) { "No image set: call setImage first" }
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        val rgb = FloatArray(3)
        for (i in pixels.indices) {
            val p = pixels[i]
            rgb[0] = ((p shr 16) and 0xFF) / 255f
            rgb[1] = ((p shr 8) and 0xFF) / 255f
            rgb[2] = (p and 0xFF) / 255f
            filter.adjust(rgb)
            pixels[i] = (p and 0xFF000000.toInt()) or
                (toByte(rgb[0]) shl 16) or (toByte(rgb[1]) shl 8) or toByte(rgb[2])
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }

    private fun toByte(channel: Float): Int = (channel.coerceIn(0f, 1f) * 255f + 0.5f).toInt()
}
