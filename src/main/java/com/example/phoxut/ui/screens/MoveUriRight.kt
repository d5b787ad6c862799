/*
 * Moves the URI at a fixed index one step right in the shared list.
 */
package com.example.phoxut.ui.screens

import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MoveUriRight(
    private val index: Int,
    private val selectedUris: SnapshotStateList<Uri>
) : () -> Unit {
    override fun invoke() {
        // The last index is a no-op; for example, index 0 in [a, b, c] gives [b, a, c].
        if (index < selectedUris.size - 1) {
            val item = selectedUris[index]
            selectedUris.removeAt(index)
            selectedUris.add(index + 1, item)
        }
    }
}
