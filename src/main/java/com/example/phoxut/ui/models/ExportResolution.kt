/*
 * Lists the three output sizes an export configuration can request.
 */
package com.example.phoxut.ui.models

enum class ExportResolution {
    ORIGINAL, HD_2K, ULTRA_4K
}
