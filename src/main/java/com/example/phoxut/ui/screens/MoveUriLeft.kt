/*
 * Moves the URI at a fixed index one step left in the shared list.
 */
package com.example.phoxut.ui.screens

import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MoveUriLeft(
    private val index: Int,
    private val selectedUris: SnapshotStateList<Uri>
) : () -> Unit {
    override fun invoke() {
        // Index 0 is a no-op; for example, index 2 in [a, b, c] gives [a, c, b].
        if (index > 0) {
            val item = selectedUris[index]
            selectedUris.removeAt(index)
            selectedUris.add(index - 1, item)
        }
    }
}
