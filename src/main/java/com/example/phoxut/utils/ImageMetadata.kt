package com.example.phoxut.utils

/**
 * The default timestamp is epoch millis at construction, so otherwise equal instances may differ.
 */
data class ImageMetadata(
    val title: String? = null,
    val author: String? = null,
    val copyright: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
