package com.example.phoxut.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color

/**
 * Click action of a colour swatch: writes a copy of the selected overlay with that colour into the
 * selected slot.
 */
class OverlaySelectAction(
    private val overlays: SnapshotStateList<TextOverlay>,
    private val selected: TextOverlay,
    private val colorValue: Color,
    private val selectedIndexState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        overlays[selectedIndexState.intValue] = selected.copy(color = colorValue)
    }
}
