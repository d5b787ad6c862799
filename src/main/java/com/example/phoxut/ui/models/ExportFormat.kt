/*
 * Lists the three file formats an export configuration can name.
 */
package com.example.phoxut.ui.models

enum class ExportFormat {
    PNG, JPEG, WEBP
}
