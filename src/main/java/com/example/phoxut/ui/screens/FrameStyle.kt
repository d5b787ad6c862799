/*
 * Frame choices for CollageEngine, each with a label string; CollageEngine draws MODERN and SHADOW
 * alike.
 */
package com.example.phoxut.ui.screens

enum class FrameStyle(val displayName: String) {
    NONE("None"),
    CLASSIC("Classic"),
    POLAROID("Polaroid"),
    MODERN("Modern"),
    SHADOW("Shadow Soft"),
    STAMP("Postage Stamp")
}
