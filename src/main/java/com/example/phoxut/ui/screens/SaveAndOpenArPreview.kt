/*
 * Saves a bitmap as a PNG in the app cache, then starts the AR preview activity with that file's
 * path in the image_path extra.
 */
package com.example.phoxut.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.example.phoxut.ui.activities.ARPreviewActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveAndOpenArPreview(
    context: Context,
    bitmap: Bitmap
) {
    // The fixed name means each call overwrites the previous preview file.
    val file = File(context.cacheDir, "ar_preview.png")
    // use closes the stream, so the file is fully written before the activity reads it.
    file.outputStream().use {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
    }
    withContext(Dispatchers.Main) {
        context.startActivity(
            Intent(context, ARPreviewActivity::class.java).apply {
                putExtra("image_path", file.absolutePath)
            }
        )
    }
}
