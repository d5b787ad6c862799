/*
 * Collage shapes with labels. The ratio is width over height, and null keeps the original shape.
 */
package com.example.phoxut.ui.screens

enum class CollageAspectRatio(val displayName: String, val ratio: Float?) {
    ORIGINAL("Original", null),
    SQUARE("1:1", 1f),
    PORTRAIT("4:5", 0.8f),
    LANDSCAPE("16:9", 1.77f),
    STORY("9:16", 0.5625f)
}
