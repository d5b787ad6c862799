/*
 * Hands every merge setting, held as Compose state, on to performMerge unchanged and in the same
 * order. Callers get one suspending entry point that takes the screen's state holders rather than
 * their current values.
 */
package com.example.phoxut.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController

/**
 * This is a suspend function, so it must run in a coroutine. It passes the holders themselves, so
 * performMerge reads their values when it chooses and can assign to the mutable ones.
 */
internal suspend fun runMerge(
    selectedUris: SnapshotStateList<Uri>,
    isProcessing: MutableState<Boolean>,
    context: Context,
    bitmaps: SnapshotStateMap<Uri, Bitmap>,
    selectedLayout: MutableState<MergeLayout>,
    selectedFrame: MutableState<FrameStyle>,
    selectedRatio: MutableState<CollageAspectRatio>,
    borderColor: MutableState<Color>,
    secondaryColor: MutableState<Color>,
    backgroundStyle: MutableState<BackgroundStyle>,
    spacing: MutableFloatState,
    cornerRadius: MutableFloatState,
    captionText: MutableState<String>,
    navController: NavHostController
) = performMerge(
    selectedUris,
    isProcessing,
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
