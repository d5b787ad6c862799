/*
 * Cell arrangements CollageEngine uses to place photos and to pick the default canvas height.
 */
package com.example.phoxut.ui.screens

enum class MergeLayout {
    VERTICAL,
    HORIZONTAL,
    GRID,
    STAGGERED
}
