/*
 * Shows the passport flow's heading, chosen from the current stage held in the shared state.
 */
package com.example.phoxut.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
fun PassportTitle(currentState: MutableState<PassportState>) {
    // This when expression has no else branch, so it must cover every PassportState, and a new
    // state needs a title here.
    val title = when (currentState.value) {
        PassportState.PHOTO_SELECTION -> "SELECT PHOTO"
        PassportState.SELECT_SIZE -> "SELECT SIZE"
        PassportState.ADJUSTMENT -> "PHOTO ADJUSTMENT"
        PassportState.PRINT_LAYOUT -> "PRINT PREVIEW"
        PassportState.EXPORT -> "RESULT"
    }
    Text(text = title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
}
