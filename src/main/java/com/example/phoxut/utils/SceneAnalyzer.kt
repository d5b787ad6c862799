/*
 * Classifies a bitmap's scene. The background remover's output is the subject mask: it becomes
 * both the depth map and the only foreground layer. Random pixels of the photo give a
 * brightness-based lighting class, and random pixels where the mask is mostly transparent give a
 * background class. analyzeScene gets the mask first because the layer list and the background
 * check both read it. Sampling uses Math.random, so the same image can get a different class on
 * another call.
 */
package com.example.phoxut.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * Scene understanding using depth estimation and semantic analysis
 */
class SceneAnalyzer(private val backgroundRemover: BackgroundRemoverSDK) {
    
    /**
     * Analyze scene to understand subject, background, lighting, depth
     */
    suspend fun analyzeScene(bitmap: Bitmap): SceneInfo = withContext(Dispatchers.Default) {
        // 1. Segment subject from background
        val subjectMask = backgroundRemover.removeBackground(bitmap)
        
        // 2. Estimate depth layers
        val depthLayers = segmentByDepth(subjectMask)
        
        // 3. Analyze lighting condition
        val lighting = analyzeLighting(bitmap)
        
        // 4. Detect foreground and background
        val foregroundLayers = depthLayers.filter { it.isForeground }
        
        // 5. Classify background type
        val backgroundType = classifyBackground(bitmap, subjectMask)
        
        // depthMap holds the mask itself, and foregroundLayers is the one layer built from it,
        // because segmentByDepth marks its only layer as foreground.
        SceneInfo(
            lighting = lighting,
            depthMap = subjectMask,
            foregroundLayers = foregroundLayers,
            backgroundType = backgroundType
        )
    }
    
    /**
     * Analyze lighting condition from image
     */
    private fun analyzeLighting(bitmap: Bitmap): LightingCondition {
        // Sample pixels and calculate average brightness
        val width = bitmap.width
        val height = bitmap.height
        // Takes one random sample per hundred pixels of area, and a position can repeat; a
        // 1000×800 bitmap gives 8000 samples.
        val samples = width * height / 100
        
        var totalBrightness = 0f
        var sampleCount = 0
        
        for (i in 0 until samples) {
            val x = (Math.random() * width).toInt()
            val y = (Math.random() * height).toInt()
            val pixel = bitmap.getPixel(x, y)
            
            val r = Color.red(pixel)
            val g = Color.green(pixel)
            val b = Color.blue(pixel)
            
            // Weighted brightness on a 0–255 scale; pure green (0,255,0) scores about 150 and pure
            // blue about 29.
            val brightness = (r * 0.299f + g * 0.587f + b * 0.114f)
            totalBrightness += brightness
            sampleCount++
        }
        
        val avgBrightness = totalBrightness / sampleCount
        
        // Average brightness below 50 is DIM, above 200 is HARSH, and 50 through 200 is BALANCED.
        return when {
            avgBrightness < 50 -> LightingCondition.DIM
            avgBrightness > 200 -> LightingCondition.HARSH
            else -> LightingCondition.BALANCED
        }
    }
    
    /**
     * Segment image into depth layers
     */
    private fun segmentByDepth(subjectMask: Bitmap): List<DepthLayer> {
        // Simplified depth segmentation
        
        val layers = mutableListOf<DepthLayer>()
        
        // Foreground layer (subject)
        layers.add(
            DepthLayer(
                maskBitmap = subjectMask,
                averageDepth = 1.0f,
                isForeground = true
            )
        )
        
        return layers
    }
    
    /**
     * Classify background type
     */
    private fun classifyBackground(bitmap: Bitmap, subjectMask: Bitmap): BackgroundType {
        // Sample background pixels
        val width = bitmap.width
        val height = bitmap.height
        
        var greenCount = 0
        var blueCount = 0
        var neutralCount = 0
        var totalBgPixels = 0
        
        // Picks 500 random positions within the photo's size and reads the mask at the same point,
        // so the mask must be at least as large as the photo.
        for (i in 0 until 500) {
            val x = (Math.random() * width).toInt()
            val y = (Math.random() * height).toInt()
            
            // Check if this is background (low alpha in mask)
            val maskPixel = subjectMask.getPixel(x, y)
            val alpha = Color.alpha(maskPixel)
            
            // Mask alpha under 50 marks a background sample; only these enter the tallies and the
            // total.
            if (alpha < 50) { // Background pixel
                val color = bitmap.getPixel(x, y)
                val r = Color.red(color)
                val g = Color.green(color)
                val b = Color.blue(color)
                
                // The strict comparisons keep a pixel from counting as both green and blue, but a
                // near-gray pixel can also count as green or blue, so the tallies can add up to
                // more than the total.
                if (g > r && g > b) greenCount++
                if (b > r && b > g) blueCount++
                if (abs(r - g) < 15 && abs(g - b) < 15) neutralCount++
                totalBgPixels++
            }
        }
        
        if (totalBgPixels == 0) return BackgroundType.UNKNOWN
        
        // STUDIO is checked first. With 100 background samples and 65 neutral, 0.65 gives STUDIO.
        // With 30 neutral, 25 green and 20 blue, 0.3 fails and 0.45 gives OUTDOOR.
        return when {
            neutralCount / totalBgPixels.toFloat() > 0.6f -> BackgroundType.STUDIO
            (greenCount + blueCount) / totalBgPixels.toFloat() > 0.4f -> BackgroundType.OUTDOOR
            else -> BackgroundType.INDOOR
        }
    }
}
