/*
 * Draws the top app bar of the photo-merge screen: a back arrow that pops the navigation stack
 * and, only while at least one photo is selected, a generate button. The class keeps references to
 * state the caller owns (selected URIs, loaded bitmaps, layout, frame, ratio, colours, background,
 * spacing, corner radius, caption and a processing flag) and hands all of it to performMerge from
 * a coroutine on the given scope. The processing flag drives the button, which is disabled and
 * shows a spinner while the flag is true. The instance is called like a function through invoke,
 * which must run inside a composition.
 */
package com.example.phoxut.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.example.phoxut.ui.theme.VioletAccent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every argument is shared mutable state, so changes made here or in performMerge are seen by the
 * rest of the screen that holds the same objects.
 */
class MergePhotosTopBar(
    private val  navController: NavHostController,
    private val selectedUris: SnapshotStateList<Uri>,
    private val   scope: CoroutineScope,
    private val context: Context,
    private val processing: MutableState<Boolean>,
    private val bitmaps: SnapshotStateMap<Uri, Bitmap>,
    private val   selectedLayout: MutableState<MergeLayout>,
    private val  selectedFrame: MutableState<FrameStyle>,
    private val selectedRatio: MutableState<CollageAspectRatio>,
    private val   borderColor: MutableState<Color>,
    private val secondaryColor: MutableState<Color>,
    private val  backgroundStyle: MutableState<BackgroundStyle>,
    private val spacing: MutableFloatState,
    private val cornerRadius: MutableFloatState,
    private val   captionText: MutableState<String>
){

    // ── TopAppBar ──────────────────────────────────────────────────────

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(){

     // Reading selectedUris and processing.value here subscribes this bar to them, so it
     // recomposes when the selection empties or processing toggles.
     TopAppBar(
        title = { Text("Fusionner des photos") },
        navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }) { Text("←") }
        },
        actions = {
            if (selectedUris.isNotEmpty()) {
                // With enabled tied to processing, the button does not respond to taps while the
                // flag is true.
                IconButton(
                    onClick = {
                        scope.launch {
                            // The merge runs in a coroutine launched on scope, so it ends if that
                            // scope is cancelled.
                            performMerge(
                                selectedUris,
                                processing,
                                context,
                                bitmaps,
                                selectedLayout,
                                selectedFrame,
                                selectedRatio,
                                borderColor,
                                secondaryColor,
                                backgroundStyle,
                                spacing,
                                cornerRadius,
                                captionText,
                                navController
                            )
                        }
                    },
                    enabled = !processing.value
                ) {
                    // The spinner replaces the icon at the same 24 dp size while processing is
                    // true.
                    if (processing.value) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    } else {
                        Icon(Icons.Default.AutoAwesome, contentDescription = "Generate", tint = VioletAccent)
                    }
                }
            }
        }
    )
    }
}
