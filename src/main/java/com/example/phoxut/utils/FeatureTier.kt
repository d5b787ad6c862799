/*
 * Access tiers a Feature can require; FeatureGate checks each tier differently.
 */
package com.example.phoxut.utils

enum class FeatureTier { FREE, PRO, ENTERPRISE }
