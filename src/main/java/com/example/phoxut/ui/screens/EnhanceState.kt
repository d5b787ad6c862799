/*
 * Enumerates three screen stages; their ordinals follow the order selection, processing, preview.
 */
package com.example.phoxut.ui.screens

enum class EnhanceState {
    SELECTION,
    PROCESSING,
    PREVIEW
}
