/*
 * Six processing stages; BgRemovalUiState starts at IDLE, the first declared value.
 */
package com.example.phoxut.ui.models

enum class ProcessingStage {
    IDLE,
    LOADING,
    ANALYZING,
    SEGMENTING,
    REFINING,
    COMPOSITING
}
