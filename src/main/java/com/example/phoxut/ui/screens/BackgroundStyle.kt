/*
 * Names the three background styles: solid, gradient or blur.
 */
package com.example.phoxut.ui.screens

enum class BackgroundStyle {
    SOLID,
    GRADIENT,
    BLUR
}
