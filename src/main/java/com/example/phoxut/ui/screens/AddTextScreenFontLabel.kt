/*
 * Shows a font label as plain Text in the default style.
 */
package com.example.phoxut.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun AddTextScreenFontLabel(label: String) {
    Text(label)
}
