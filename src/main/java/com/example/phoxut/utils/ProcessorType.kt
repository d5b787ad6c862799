package com.example.phoxut.utils

/**
 * Background removal model types
 */
enum class ProcessorType {
    /**
     * These names are returned by ProcessingAnalytics.getOptimalModel, so renaming one means
     * updating it there.
     */
    MODNet,
    BiRefNet,
    SAM,
    MLKit
}
