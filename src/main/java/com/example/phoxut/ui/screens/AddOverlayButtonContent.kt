/*
 * Adds the typed text as a new overlay at a fixed position on click, then clears the input, closes
 * the add dialog and selects the new entry.
 */
package com.example.phoxut.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset

@Composable
fun AddOverlayButtonContent(
    overlays: SnapshotStateList<TextOverlay>,
    currentText: MutableState<String>,
    showAddDialog: MutableState<Boolean>,
    selectedOverlayIndex: MutableIntState
) {
    Button(
        onClick = {
            if (currentText.value.isNotBlank()) {
                // Adding first makes size - 1 the new entry's index, e.g. 2 after two existing
                // overlays.
                overlays.add(
                    TextOverlay(
                        text = currentText.value,
                        offset = Offset(100f, 100f)
                    )
                )
                currentText.value = ""
                showAddDialog.value = false
                // Select the overlay that was just added
                selectedOverlayIndex.intValue = overlays.size - 1
            }
        }
    ) {
        Text("Add Text")
    }
}
