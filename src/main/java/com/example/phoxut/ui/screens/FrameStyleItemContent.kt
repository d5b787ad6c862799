/*
 * Shows the frame style at a lazy-list index, marks it selected when it equals the shared
 * selection, and makes it the selection on click.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FrameStyleItemContent(
    private val items: List<FrameStyle>,
    private val selectedFrame: MutableState<FrameStyle>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must be valid for items, so the lazy list has to be sized from this same list.
        val style = items[index]
        FrameStyleItem(
            style = style,
            isSelected = selectedFrame.value == style,
            onClick = { selectedFrame.value = style }
        )
    }
}
