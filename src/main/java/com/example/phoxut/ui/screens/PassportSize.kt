/*
 * Holds a named size in millimetres; aspect is stored separately, never computed here.
 */
package com.example.phoxut.ui.screens

data class PassportSize(
    val name: String,
    val widthMm: Float,
    val heightMm: Float,
    val aspect: Float
)
