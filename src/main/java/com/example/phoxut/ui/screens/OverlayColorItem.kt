/*
 * Draws one 32 dp circular swatch for the color at a given index, filled with that color and
 * ringed when it equals the selected overlay's color. The click handler is an OverlaySelectAction
 * built from the overlay list, the selected overlay, this color and the selected-index state, and
 * is kept across recompositions.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.phoxut.ui.theme.DeepBlue

/**
 * Color swatch shown for each entry of the color row; the swatch matching the
 * selected overlay's color gets a border, and clicking applies its color.
 */
class OverlayColorItem(
    private val colors: List<Color>,
    private val selected: TextOverlay,
    private val overlays: SnapshotStateList<TextOverlay>,
    private val selectedOverlayIndex: MutableIntState
) {
    /**
     * Index must lie in 0 until colors.size, or colors[index] throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Keyed on the overlay and this color, so the action is rebuilt when either changes.
        val onColorChange = remember(selected, colors[index]) {
            OverlaySelectAction(
                overlays = overlays,
                selected = selected,
                colorValue = colors[index],
                selectedIndexState = selectedOverlayIndex
            )
        }
        // Clipping before background makes the fill circular; color equality is by value, so
        // duplicate colors all get ringed.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(colors[index])
                .border(
                    width = if (selected.color == colors[index]) 2.dp else 0.dp,
                    color = DeepBlue,
                    shape = CircleShape
                )
                .clickable(onClick = onColorChange)
        )
    }
}
