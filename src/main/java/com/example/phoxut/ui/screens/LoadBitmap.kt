package com.example.phoxut.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.example.phoxut.utils.FileUtils

// ════════════════════════════════════════════════════════════════
// UTILITÉ
// ════════════════════════════════════════════════════════════════

internal suspend fun loadBitmap(context: Context, uri: Uri): Bitmap? =
    try { FileUtils.loadBitmapFromUri(context, uri, 1024) }
    catch (e: Exception) { null }
