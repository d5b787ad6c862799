package com.example.phoxut.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import java.io.File
import kotlin.math.max

object FileUtils {

    /**
     * Decodes the image as a mutable ARGB_8888 bitmap, scaled down so its longer side is at most
     * maxSize when one is given; such a decode skips rows and columns while the result stays at
     * least maxSize, so a large photo is never held at full size. Null when the uri can't be read
     * or decoded.
     */
    fun loadBitmapFromUri(context: Context, uri: Uri, maxSize: Int? = null): Bitmap? {
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inMutable = true
            inSampleSize = 1
        }
        val bitmap = try {
            if (maxSize != null) {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
                while (max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) options.inSampleSize *= 2
            }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            null
        } ?: return null
        val longest = max(bitmap.width, bitmap.height)
        if (maxSize == null || longest <= maxSize) return bitmap
        val scale = maxSize.toFloat() / longest
        return Bitmap.createScaledBitmap(
            bitmap,
            max(1, (bitmap.width * scale).toInt()),
            max(1, (bitmap.height * scale).toInt()),
            true
        )
    }

    /**
     * Writes the bitmap as a PNG under Pictures/Phoxut and asks the media scanner to list it in
     * the gallery. Returns the file's path, or null when it could not be written.
     */
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap, name: String): String? {
        return try {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Phoxut")
            dir.mkdirs()
            val file = File(dir, "$name.png")
            val written = file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            if (!written) return null
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/png"), null)
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
