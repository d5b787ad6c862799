/*
 * Drops one URI from the selection together with its cached bitmap, so the bitmap is not kept
 * after removal.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class RemoveUriAction(
    private val selectedUris: SnapshotStateList<Uri>,
    private val uri: Uri,
    private val bitmaps: SnapshotStateMap<Uri, Bitmap>
) : () -> Unit {
    override fun invoke() {
        // Only the first equal entry is removed, and an absent URI changes nothing.
        selectedUris.remove(uri)
        bitmaps.remove(uri)
    }
}
