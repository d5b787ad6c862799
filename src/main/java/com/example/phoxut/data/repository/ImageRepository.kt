/*
 * Loads bitmaps from URIs and saves bitmaps to the gallery by handing each call to FileUtils on
 * the IO dispatcher, so callers on the main thread are not blocked.
 */
package com.example.phoxut.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.example.phoxut.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageRepository(
    private val context: Context
) {

    suspend fun loadBitmap(uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
        FileUtils.loadBitmapFromUri(context, uri)
    }

    /**
     * Returns FileUtils' result unchanged, including null, without checking it.
     */
    suspend fun saveBitmap(bitmap: Bitmap, name: String): String? = withContext(Dispatchers.IO) {
        FileUtils.saveBitmapToGallery(context, bitmap, name)
    }
}
