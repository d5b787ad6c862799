package com.example.phoxut.ui.models

/**
 * BgRemovalUiState starts in SELECTION, before any image is chosen.
 */
enum class BgRemovalState {
    SELECTION,      // Waiting for image selection
    PROCESSING,
    PREVIEW,        // Transparent result with adjustments
    MANUAL_EDIT
}
