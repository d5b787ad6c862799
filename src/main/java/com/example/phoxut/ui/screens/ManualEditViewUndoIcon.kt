/*
 * Shows the undo icon in DeepBlue while the undo stack holds snapshots and in light grey when it
 * is empty, reading the stack's state.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import com.example.phoxut.ui.theme.DeepBlue

@Composable
fun ManualEditViewUndoIcon(undoStack: SnapshotStateList<Bitmap>) {
    Icon(
        Icons.Default.Undo,
        "Undo",
        tint = if (undoStack.isNotEmpty()) DeepBlue else Color.LightGray
    )
}
