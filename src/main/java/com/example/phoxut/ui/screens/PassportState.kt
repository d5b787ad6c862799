/*
 * Five states; declaration order fixes their ordinals and values() order.
 */
package com.example.phoxut.ui.screens

enum class PassportState {
    PHOTO_SELECTION, SELECT_SIZE, ADJUSTMENT, PRINT_LAYOUT, EXPORT
}
