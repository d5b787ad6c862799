/*
 * Renders the collage settings panel, and every control reads and writes state holders that the
 * caller owns and passes in. Each chip, color circle, slider and text field shows the current
 * value of its holder and writes the new value back on interaction. Compose then recomposes this
 * panel and any other code reading the same holders. The function keeps no state of its own, so
 * the caller must create and remember each holder. Sections run top to bottom: layout and ratio,
 * background style, frame and border styling, numeric adjustments, then the caption.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridGoldenratio
import androidx.compose.material.icons.filled.RoundedCorner
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.phoxut.ui.theme.DeepBlue
import com.example.phoxut.ui.theme.VioletAccent

// Content of the settings card on the merge photos screen.
@Composable
internal fun ColumnScope.MergePhotosColumnContent(
    selectedLayout: MutableState<MergeLayout>,
    selectedRatio: MutableState<CollageAspectRatio>,
    backgroundStyle: MutableState<BackgroundStyle>,
    secondaryColor: MutableState<Color>,
    selectedFrame: MutableState<FrameStyle>,
    borderColor: MutableState<Color>,
    spacing: MutableFloatState,
    cornerRadius: MutableFloatState,
    captionText: MutableState<String>
) {
    // The inner Column supplies the padding and start alignment for the whole panel, independent
    // of the outer ColumnScope this extension is called in.
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("LAYOUT & RATIO", fontWeight = FontWeight.Bold, color = DeepBlue, style = MaterialTheme.typography.labelLarge)
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One chip per MergeLayout entry in declaration order, labelled with the raw enum
            // name. Selection is equality with the held value, so exactly one chip is highlighted
            // at a time, and a tap on the already selected chip writes the same value again.
            MergeLayout.entries.forEach { layout ->
                LayoutChip(layout.name, selectedLayout.value == layout) {
                    selectedLayout.value = layout
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Uses displayName rather than the enum name for the label, but follows the same
            // single-selection rule as the layout chips above.
            CollageAspectRatio.entries.forEach { ratio ->
                LayoutChip(ratio.displayName, selectedRatio.value == ratio) {
                    selectedRatio.value = ratio
                }
            }
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
        Text("BACKGROUND STYLE", fontWeight = FontWeight.Bold, color = DeepBlue, style = MaterialTheme.typography.labelLarge)
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The chosen style also controls whether the secondary color row below is composed.
            BackgroundStyle.entries.forEach { style ->
                LayoutChip(style.name, backgroundStyle.value == style) {
                    backgroundStyle.value = style
                }
            }
        }

        // The secondary color row is composed only for GRADIENT. Switching to another style hides
        // it without resetting secondaryColor, so the earlier pick comes back when GRADIENT is
        // chosen again.
        if (backgroundStyle.value == BackgroundStyle.GRADIENT) {
            Text("Secondary Color", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A fixed palette of five colors. Selection is Color equality, so if
                // secondaryColor starts with a value outside this list, no circle appears selected
                // until one is tapped.
                listOf(Color.White, Color.Black, DeepBlue, VioletAccent, Color(0xFFFF9800)).forEach { color ->
                    ColorCircle(color, secondaryColor.value == color) { secondaryColor.value = color }
                }
            }
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
        Text("STYLING", fontWeight = FontWeight.Bold, color = DeepBlue, style = MaterialTheme.typography.labelLarge)
        // The frame styles are laid out by index in a horizontally scrolling lazy row, so the list
        // can extend past the card width.
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) { FrameStyle.entries.let { entries ->
            items(entries.size) { index ->
                FrameStyleItem(style = entries[index], isSelected = selectedFrame.value == entries[index]) {
                    selectedFrame.value = entries[index]
                }
            }
        } }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The border palette is separate from the secondary palette, and only the white and
            // black circles appear in both. It uses the same equality-based selection.
            listOf(Color.White, Color.Black, Color(0xFFE91E63), Color(0xFF2196F3), Color(0xFF4CAF50)).forEach { color ->
                ColorCircle(color, borderColor.value == color) { borderColor.value = color }
            }
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
        Text("ADJUSTMENTS", fontWeight = FontWeight.Bold, color = DeepBlue, style = MaterialTheme.typography.labelLarge)
        Column(modifier = Modifier.padding(vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.GridGoldenratio, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Gray)
                // The label truncates toward zero with toInt, so a stored 12.9 shows as 12 while
                // the state keeps the fraction. The slider has no steps, so values are continuous.
                Text(" Spacing: ${spacing.floatValue.toInt()}", color = Color.Gray, fontSize = 12.sp)
                Slider(value = spacing.floatValue, onValueChange = { spacing.floatValue = it }, valueRange = 0f..100f, colors = SliderDefaults.colors(thumbColor = DeepBlue, activeTrackColor = DeepBlue))
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.RoundedCorner, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Gray)
                Text(" Corners: ${cornerRadius.floatValue.toInt()}", color = Color.Gray, fontSize = 12.sp)
                // Corner values range from 0 to 200, twice the spacing range, and the slider
                // reports values only within that range.
                Slider(value = cornerRadius.floatValue, onValueChange = { cornerRadius.floatValue = it }, valueRange = 0f..200f, colors = SliderDefaults.colors(thumbColor = DeepBlue, activeTrackColor = DeepBlue))
            }
        }
        // Every keystroke is written straight into captionText with no trimming or length limit,
        // and an empty caption is allowed.
        OutlinedTextField(
            value = captionText.value,
            onValueChange = { captionText.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Caption") },
            leadingIcon = { Icon(Icons.Default.TextFields, contentDescription = null) },
            shape = RoundedCornerShape(12.dp)
        )
    }
}
