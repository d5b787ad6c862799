/*
 * Removes the background from a bitmap by building an alpha mask and compositing the source
 * through it. Calls are serialized by a mutex and run on the Default dispatcher. When the BiRefNet
 * processor reports ready, the image is stretched to 1024 square, masked, refined in several
 * passes and scaled back; otherwise MODNetProcessor supplies the mask directly. Progress goes to a
 * callback with a fraction, a stage and an optional preview bitmap, metrics are recorded on
 * success and on failure, and any exception yields the input bitmap unchanged.
 */
package com.example.phoxut.ml.bgremover

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.example.phoxut.ui.models.ProcessingStage
import com.example.phoxut.utils.BiRefNetProcessor
import com.example.phoxut.utils.MODNetProcessor
import com.example.phoxut.utils.ProcessingAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class BackgroundRemoverSDK(context: Context) {

    private val birefProcessor = BiRefNetProcessor(context)
    private val modnetProcessor = MODNetProcessor(context)
    private val postProcessor = PostProcessor()
    private val analytics = ProcessingAnalytics()

    // Serializes processing so only one pipeline runs at a time
    private val processingMutex = Mutex()

    suspend fun removeBackground(
        bitmap: Bitmap,
        onProgress: (Float, ProcessingStage, Bitmap?) -> Unit = { _, _, _ -> }
    ): Bitmap = processingMutex.withLock {
        withContext(Dispatchers.Default) {
            Log.d("BackgroundRemoverSDK", "--- STARTING PRO PIPELINE ---")
            val startTime = System.currentTimeMillis()
            // Stays "Unknown" only if isReady throws before either branch assigns it, which is
            // what the failure metrics then report.
            var source = "Unknown"

            try {
                onProgress(0.1f, ProcessingStage.LOADING, null)
                
                val finalMask = if (!birefProcessor.isReady()) {
                    source = "MODNet"
                    onProgress(0.4f, ProcessingStage.SEGMENTING, null)
                    Log.w("BackgroundRemoverSDK", "BiRefNet not ready. Falling back to ML Kit (MODNetProcessor).")
                    val result = modnetProcessor.process(bitmap)
                    result.mask
                } else {
                    source = "BiRefNet"
                    onProgress(0.2f, ProcessingStage.ANALYZING, null)
                    Log.d("BackgroundRemoverSDK", "[1/6] Running BiRefNet Mask Inference...")
                    
                    // Aspect ratio is not kept: a 3000x2000 photo becomes 1024x1024 here, and the
                    // refined mask is stretched back to 3000x2000 before compositing.
                    val inputBitmap = if (bitmap.width != 1024 || bitmap.height != 1024) {
                        Bitmap.createScaledBitmap(bitmap, 1024, 1024, true)
                    } else {
                        bitmap
                    }
                    
                    onProgress(0.3f, ProcessingStage.SEGMENTING, null)
                    val rawMask = birefProcessor.runInference(inputBitmap)
                    
                    // Show intermediate composite preview
                    val previewComposite = birefProcessor.composite(inputBitmap, rawMask)
                    onProgress(0.5f, ProcessingStage.REFINING, previewComposite)
                    
                    Log.d("BackgroundRemoverSDK", "[2/6] Edge Refinement (Soft Alpha)...")
                    val refinedMask = birefProcessor.refineEdges(rawMask)
                    
                    Log.d("BackgroundRemoverSDK", "[3/6] Guided Smoothing & Edge Blur...")
                    val smoothedMask = birefProcessor.postProcessMask(refinedMask)

                    // A light blur softens the mask edges first, and the guided filter then uses
                    // the 1024 input image as its guide so the edges follow image detail.
                    val edgeSoftenedMask = postProcessor.applyBlur(smoothedMask, radius = 1.5f)
                    val guidedFilteredMask = postProcessor.refineWithGuidedFilter(edgeSoftenedMask, inputBitmap)
                    onProgress(0.8f, ProcessingStage.REFINING, null)
                    
                    val resizedMask = Bitmap.createScaledBitmap(guidedFilteredMask, bitmap.width, bitmap.height, true)
                    
                    // Cleanup
                    if (inputBitmap != bitmap) inputBitmap.recycle()
                    // Every intermediate is freed so only resizedMask leaves this branch; the
                    // identity checks below skip a bitmap that a post-processing step handed back
                    // unchanged.
                    rawMask.recycle()
                    refinedMask.recycle()
                    smoothedMask.recycle()
                    previewComposite.recycle()
                    if (edgeSoftenedMask != smoothedMask) edgeSoftenedMask.recycle()
                    if (guidedFilteredMask != rawMask && guidedFilteredMask != edgeSoftenedMask) guidedFilteredMask.recycle()
                    
                    resizedMask
                }
                
                Log.d("BackgroundRemoverSDK", "[4/6] Composite Blend...")
                onProgress(0.9f, ProcessingStage.COMPOSITING, null)
                // Composites at source resolution. The mask is freed right after.
                val result = birefProcessor.composite(bitmap, finalMask)
                
                finalMask.recycle()
                onProgress(1.0f, ProcessingStage.IDLE, result)
                Log.d("BackgroundRemoverSDK", "--- PIPELINE COMPLETE ---")
                
                // imageSize is the bitmap's in-memory byte count, e.g. 3000x2000 in ARGB_8888
                // gives 24,000,000.
                analytics.trackProcessingMetrics(
                    featureName = "BackgroundRemoval",
                    imageSize = bitmap.byteCount.toLong(),
                    durationMs = System.currentTimeMillis() - startTime,
                    success = true,
                    source = source
                )
                
                result
            } catch (e: Exception) {
                Log.e("BackgroundRemoverSDK", "Pipeline failed: ${e.message}", e)
                analytics.trackProcessingMetrics(
                    featureName = "BackgroundRemoval",
                    imageSize = bitmap.byteCount.toLong(),
                    durationMs = System.currentTimeMillis() - startTime,
                    success = false,
                    source = source
                )
                // Failure returns the caller's own bitmap and sends no final onProgress call, so
                // the callback never reaches 1.0 on this path.
                bitmap
            }
        }
    }

    /**
     * Releases the two model processors held by this instance.
     */
    fun close() {
        birefProcessor.close()
        modnetProcessor.close()
    }
}
