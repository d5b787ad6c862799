/*
 * Shows a full-width outlined text field bound to the shared currentText state, so every keystroke
 * writes the new value back and the field recomposes with it.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
fun CurrentTextFieldContent(currentText: MutableState<String>) {
    OutlinedTextField(
        value = currentText.value,
        onValueChange = { currentText.value = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Type your text here...") }
    )
}
