/*
 * Renders the editing panel for one selected text overlay: a header with delete and close buttons,
 * a font-size slider, a row of color swatches and a row of font chips. Each edit writes a copy of
 * the captured overlay back into the shared list at the position held in selectedOverlayIndex. The
 * list and the index must therefore still refer to the same overlay when a callback fires. Setting
 * the index to -1 is how the panel clears the selection. Color choice is handed to
 * OverlayColorItem, which receives the same colors, overlay, list and index.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.unit.dp
import com.example.phoxut.ui.theme.DeepBlue

/**
 * Edits are built from the selected value passed in, not from the current list entry, so each
 * change copies only the field it sets onto that value.
 */
class AddTextScreenColumnContent(
    private val selected: TextOverlay,
    private val overlays: SnapshotStateList<TextOverlay>,
    private val selectedOverlayIndex: MutableIntState,
    private val colors: List<Color>,
    private val fonts: List<Pair<String, GenericFontFamily>>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                "EDIT TEXT",
                color = DeepBlue,
                fontWeight = FontWeight.Bold
                )
                
                Row (
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ){
                    // The entry is removed before the index is cleared, so the removal still uses
                    // the old position. Left set, the index would point at a different overlay or
                    // past the end of the list.
                    IconButton(
                        onClick = {
                            overlays.removeAt(selectedOverlayIndex.intValue)
                            selectedOverlayIndex.intValue = -1
                        }
                    ){
                        Text("🗑")
                    }
                    // Close only clears the selection and leaves the overlay in the list as it is.
                    IconButton(
                        onClick = {
                            selectedOverlayIndex.intValue = -1
                        }
                    ){
                        Text("✕")
                    }
                }
            }

            // Each slider step replaces the whole entry. For example, dragging to 42f stores a
            // copy with fontSize 42f and every other field unchanged.
            Slider(
                value = selected.fontSize,
                onValueChange = { newSize ->
                    overlays[selectedOverlayIndex.intValue] =
                        selected.copy(fontSize = newSize)
                },
                valueRange = 10f..100f
            )

            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // One item is made per color. Its position in colors is passed, together with the
                // item scope, to the OverlayColorItem invoke.
                items(colors.size) { index ->
                    OverlayColorItem(colors, selected, overlays, selectedOverlayIndex)(this, index)
                }
            }
            
            Spacer(Modifier.height(12.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A chip shows as selected when its family equals the overlay's fontFamily.
                // Clicking it stores a copy with only fontFamily changed.
                fonts.forEach { (label, family) ->
                    FilterChip(
                        selected = selected.fontFamily == family,
                        onClick = {
                            overlays[selectedOverlayIndex.intValue] =
                                selected.copy(fontFamily = family)
                        },
                        label = { AddTextScreenFontLabel(label) }
                    )
                }
            }

        }
    }
}
