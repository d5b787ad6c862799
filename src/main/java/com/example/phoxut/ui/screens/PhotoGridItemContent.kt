/*
 * Renders one square, rounded photo card of a lazy grid from the index the grid passes. The item
 * at that index is taken as a Uri, and its bitmap is looked up in a shared snapshot map. The card
 * stacks a cropped image, a remove button in the top-right corner and a bottom bar with two move
 * buttons. The click actions are built over the same snapshot map and list that the card reads.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

internal class PhotoGridItemContent(
    private val items: List<Any?>,
    private val bitmaps: SnapshotStateMap<Uri, Bitmap>,
    private val selectedUris: SnapshotStateList<Uri>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every item must be a Uri, because the cast throws ClassCastException for anything else.
        val uri = items[index] as Uri
        // This is null while no bitmap is stored for this Uri, and then the card shows only its
        // white background and buttons.
        val bmp = bitmaps[uri]

        // Each photo card
        Box(
            modifier = Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            if (bmp != null) {
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // Remove button (top-right)
            val onRemove = remember(uri) { RemoveUriAction(selectedUris, uri, bitmaps) }
            IconButton(
                onClick = onRemove,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(
                        Color.Black.copy(alpha = 0.6f),
                        RoundedCornerShape(bottomStart = 12.dp)
                    )
            ) { }

            // Bottom bar with the per-slot actions
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.4f)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Position of this Uri in the selected list, for example 1 for b in [a, b, c], or
                // -1 if it is absent. Reading the snapshot list here recomposes the bar when the
                // order changes.
                val slot = selectedUris.indexOf(uri)
                // Rebuilt only when the slot changes, so a Uri that moves from slot 1 to slot 0
                // gets an action built with 0.
                val onMoveLeft = remember(slot) { MoveUriLeft(slot, selectedUris) }
                IconButton(
                    onClick = onMoveLeft,
                    modifier = Modifier
                        .weight(1f)
                        .size(24.dp)
                ) { }
                val onMoveRight = remember(slot) { MoveUriRight(slot, selectedUris) }
                IconButton(
                    onClick = onMoveRight,
                    modifier = Modifier
                        .weight(1f)
                        .size(24.dp)
                ) { }
            }
        }
    }
}
