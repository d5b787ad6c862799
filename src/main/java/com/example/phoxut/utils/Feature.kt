/*
 * Lists the gated features, each tied to the tier FeatureGate checks for it.
 */
package com.example.phoxut.utils

enum class Feature(val tier: FeatureTier) {
    BASIC_BG_REMOVAL(FeatureTier.FREE),
    AI_ENHANCEMENT(FeatureTier.PRO),
    BATCH_PROCESSING(FeatureTier.PRO),
    HD_EXPORT(FeatureTier.PRO),
    ENTERPRISE_API(FeatureTier.ENTERPRISE)
}
