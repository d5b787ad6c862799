/*
 * Keeps up to five spare bitmaps for reuse, locking the list so get and recycle can be called from
 * several threads. get removes and returns the first unrecycled bitmap matching width, height and
 * config, or allocates a new one. recycle stores a bitmap while there is room and frees it
 * otherwise.
 */
package com.example.phoxut.utils

import android.graphics.Bitmap

class BitmapPool {
    private val pool = mutableListOf<Bitmap>()
    private val maxPoolSize = 5

    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        synchronized(pool) {
            val iterator = pool.iterator()
            while (iterator.hasNext()) {
                val bitmap = iterator.next()
                if (!bitmap.isRecycled && bitmap.width == width && bitmap.height == height && bitmap.config == config) {
                    iterator.remove()
                    return bitmap
                }
            }
            return Bitmap.createBitmap(width, height, config)
        }
    }

    fun recycle(bitmap: Bitmap) {
        synchronized(pool) {
            if (pool.size < maxPoolSize && !bitmap.isRecycled) {
                pool.add(bitmap)
            } else {
                bitmap.recycle()
            }
        }
    }
}
