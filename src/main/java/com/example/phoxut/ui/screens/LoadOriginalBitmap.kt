/*
 * Decodes the selected image URI into a bitmap stored in the shared original-bitmap state.
 */
package com.example.phoxut.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.phoxut.utils.FileUtils

fun loadOriginalBitmap(context: Context, selectedImageUri: MutableState<Uri?>, originalBitmap: MutableState<Bitmap?>) {
    // Fails with NullPointerException if no URI has been selected yet.
    val uri = selectedImageUri.value!!
    originalBitmap.value = FileUtils.loadBitmapFromUri(context, uri)
}
