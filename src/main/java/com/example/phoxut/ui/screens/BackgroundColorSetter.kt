/*
 * Function object that, when invoked with a color, writes it into the shared background-color
 * state.
 */
package com.example.phoxut.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class BackgroundColorSetter(
    private val bgColor: MutableState<Color>
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        bgColor.value = color
    }
}
