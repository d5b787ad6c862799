/*
 * Click handler object that records its fixed passport size as the current selection.
 */
package com.example.phoxut.ui.screens

import androidx.compose.runtime.MutableState

class SelectSizeAction(
    private val size: PassportSize,
    private val selected: MutableState<PassportSize?>
) : () -> Unit {
    override fun invoke() {
        selected.value = size
    }
}
