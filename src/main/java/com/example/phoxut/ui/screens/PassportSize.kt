package com.example.phoxut.ui.screens

/**
 * aspect is passed in separately, not computed from widthMm and heightMm.
 */
data class PassportSize(
    val name: String,
    val widthMm: Int,
    val heightMm: Int,
    val aspect: Float
)
