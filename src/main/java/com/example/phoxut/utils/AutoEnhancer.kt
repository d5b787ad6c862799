/*
 * Scores a bitmap for exposure, edge density and noise, and returns suggestions without changing
 * the image. analyzeAndSuggest builds a grayscale histogram, runs an edge pass and samples random
 * patches, in that order. The edge pass stores its density in a field that the sharpening flag and
 * the background score read later, so those reads must come after it. Composition guidance is
 * always null.
 */
package com.example.phoxut.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Analyzes captured images and suggests enhancements ONLY.
 * - Lighting evaluation
 * - Edge density measurement
 * - Noise estimation
 * 
 * NEVER:
 * - Replaces background
 * - Auto-enhances automatically
 * - Modifies image without user confirmation
 */
class AutoEnhancer {
    
    /**
     * Only detectEdges writes this field, and analyzeAndSuggest and estimateBackgroundQuality read
     * it afterwards. It holds the value from the most recent analysis.
     */
    private var edgeDensity: Float = 0f
    
    /**
     * Analyze bitmap and suggest enhancements
     */
    fun analyzeAndSuggest(bitmap: Bitmap): EnhancementSuggestions {
        val histogram = calculateHistogram(bitmap)
        val edges = detectEdges(bitmap)
        val noiseLevel = estimateNoise(bitmap)
        
        return EnhancementSuggestions(
            needsLightingBoost = isUnderexposed(histogram) || isOverexposed(histogram),
            needsSharpeningSuggestion = edgeDensity < 0.05f,
            needsNoiseReductionWarning = noiseLevel > 0.15f,
            compositionGuidelines = detectCompositionGuidelines(edges),
            backgroundQualityScore = estimateBackgroundQuality(bitmap)
        )
    }
    
    /**
     * Calculate histogram (for exposure analysis)
     */
    private fun calculateHistogram(bitmap: Bitmap): IntArray {
        val histogram = IntArray(256)
        
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        
        for (pixel in pixels) {
            // Convert to grayscale
            val gray = (Color.red(pixel) * 0.299f + 
                       Color.green(pixel) * 0.587f + 
                       Color.blue(pixel) * 0.114f).toInt()
            histogram[gray.coerceIn(0, 255)]++
        }
        
        return histogram
    }
    
    /**
     * Detect edges using right/down neighbour differences (edge density)
     */
    private fun detectEdges(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val edgeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        
        val edgePixels = ByteBuffer.allocateDirect(width * height)
        
        var edgeCount = 0
        // Skips the one-pixel border so that the neighbours at idx + 1 and idx + width always
        // exist.
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val idx = y * width + x
                
                // Masking with 0xFF keeps the lowest byte of the ARGB int, which is the blue
                // channel, and uses it as the gray value here.
                val gray = pixels[idx] and 0xFF
                val gradX = abs((pixels[idx + 1] and 0xFF) - gray)
                val gradY = abs((pixels[idx + width] and 0xFF) - gray)
                
                val isEdge = (gradX + gradY) > 25  // Threshold
                
                if (isEdge) {
                    edgePixels.put(idx, 255.toByte())
                    edgeCount++
                } else {
                    edgePixels.put(idx, 0.toByte())
                }
            }
        }
        
        // Divides by the full area, border included. For example, a 100x100 image with 500 edge
        // pixels gives 0.05, which just fails the < 0.05 sharpening test.
        edgeDensity = edgeCount.toFloat() / (width * height)
        
        // Absolute puts never move the position, and rewind makes the copy start at the first
        // byte. Border bytes keep the zero they were allocated with.
        edgePixels.rewind()
        edgeBitmap.copyPixelsFromBuffer(edgePixels)
        
        return edgeBitmap
    }
    
    /**
     * Estimate noise level using local variance
     */
    private fun estimateNoise(bitmap: Bitmap): Float {
        val width = bitmap.width
        val height = bitmap.height
        val patchSize = 8
        var totalVariance = 0f
        var patchCount = 0
        
        // Images under 50 pixels on either side report no noise.
        if (width < 50 || height < 50) return 0f
        
        // Sample several patches
        for (i in 0..14) {
            // x falls in 0 until width - 8, which keeps the 8x8 patch inside the image.
            val x = (Math.random() * (width - patchSize)).toInt()
            val y = (Math.random() * (height - patchSize)).toInt()
            
            var sum = 0f
            var sumSq = 0f
            
            for (py in 0 until patchSize) {
                for (px in 0 until patchSize) {
                    val pixel = bitmap.getPixel(x + px, y + py)
                    val gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3f
                    sum += gray
                    sumSq += gray * gray
                }
            }
            
            val mean = sum / (patchSize * patchSize)
            // Variance is the mean of the squares minus the squared mean. Float rounding can push
            // it slightly below zero, which is why max(0f, ...) is applied below.
            val variance = (sumSq / (patchSize * patchSize)) - (mean * mean)
            totalVariance += sqrt(max(0f, variance))
            patchCount++
        }
        
        // Returns the average patch standard deviation divided by 255. For example, an average of
        // 40 gives about 0.157, above the 0.15 warning threshold.
        return if (patchCount > 0) (totalVariance / patchCount) / 255f else 0f
    }
    
    /**
     * Check if underexposed
     */
    private fun isUnderexposed(histogram: IntArray): Boolean {
        val totalPixels = histogram.sum().toFloat()
        if (totalPixels == 0f) return false
        // Counts bins 0 through 50 inclusive; more than 65 percent of pixels there marks the image
        // as underexposed.
        val darkPixels = histogram.slice(0..50).sum().toFloat()
        val darkRatio = darkPixels / totalPixels
        return darkRatio > 0.65f
    }
    
    /**
     * Check if overexposed
     */
    private fun isOverexposed(histogram: IntArray): Boolean {
        val totalPixels = histogram.sum().toFloat()
        if (totalPixels == 0f) return false
        // Counts bins 220 through 255; a smaller share, over 35 percent, already marks the image
        // as overexposed.
        val brightPixels = histogram.slice(220..255).sum().toFloat()
        val brightRatio = brightPixels / totalPixels
        return brightRatio > 0.35f
    }
    
    /**
     * Composition guidelines; currently always null
     */
    private fun detectCompositionGuidelines(edges: Bitmap): RectF? {
        return null
    }
    
    /**
     * Estimate background visual quality (0-1)
     */
    private fun estimateBackgroundQuality(bitmap: Bitmap): Float {
        // Based on edge density only
        val score = (1f - edgeDensity * 2f).coerceIn(0f, 1f)
        // The score falls linearly as edge density rises: a density of 0.1 gives 0.8, and 0.5 or
        // more gives 0.
        return score
    }
}
