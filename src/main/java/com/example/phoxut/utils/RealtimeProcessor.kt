package com.example.phoxut.utils

import android.content.Context
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Real-time processing engine using GPU acceleration
 */
class RealtimeProcessor(private val context: Context) {
    
    /**
     * This single GPUImage keeps the image and filter set by the last call, so each call replaces
     * what the previous one set; calls take turns on it, so none renders another's image or filter.
     */
    private val gpuImageProcessor = GPUImage(context)
    
    /**
     * Process image in real-time with specified adjustments
     */
    suspend fun processRealtime(
        bitmap: Bitmap,
        brightness: Float = 0f,
        contrast: Float = 1f,
        saturation: Float = 1f,
        shadows: Float = 0f,
        highlights: Float = 1f
    ): Bitmap = withContext(Dispatchers.Default) {
        // A filter is added only when its value differs from the neutral default. The group
        // therefore holds only the active adjustments, in the order brightness, contrast,
        // saturation, highlight/shadow.
        val filters = mutableListOf<GPUImageFilter>()
        
        // Brightness adjustment
        if (brightness != 0f) {
            filters.add(GPUImageBrightnessFilter(brightness))
        }
        
        // Contrast adjustment
        if (contrast != 1f) {
            filters.add(GPUImageContrastFilter(contrast))
        }
        
        // Saturation adjustment
        if (saturation != 1f) {
            filters.add(GPUImageSaturationFilter(saturation))
        }
        
        // Highlight and Shadow adjustment
        // shadows: 0 = no effect, 1 = brighten shadows
        // highlights: 1 = no effect, 0 = darken highlights
        if (shadows != 0f || highlights != 1f) {
            // The filter takes both values, so it is added when either one is off its neutral
            // value.
            filters.add(GPUImageHighlightShadowFilter(shadows, highlights))
        }
        
        // Apply filter group
        if (filters.isEmpty()) {
            // When every value is neutral, a mutable copy is returned instead of the input, so the
            // caller always gets a distinct bitmap. A null config falls back to ARGB_8888.
            return@withContext bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
        }
        
        // The group applies the filters in list order.
        val filterGroup = GPUImageFilterGroup(filters)
        synchronized(gpuImageProcessor) {
            gpuImageProcessor.setImage(bitmap)
            gpuImageProcessor.setFilter(filterGroup)
            gpuImageProcessor.getBitmapWithFilterApplied()
        }
    }
}
