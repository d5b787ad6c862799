package com.example.phoxut.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.example.phoxut.utils.FileUtils

/**
 * A mutable ARGB_8888 bitmap at full size, or null when the uri can't be read.
 */
fun decodeBitmap(context: Context, uri: Uri): Bitmap? = FileUtils.loadBitmapFromUri(context, uri)
