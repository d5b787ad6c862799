/*
 * Models the background remover's states: idle, loading, failed with a message, or done with a
 * result bitmap.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap

sealed class BgRemoverState {
    object Idle : BgRemoverState()
    object Loading : BgRemoverState()
    data class Error(val message: String) : BgRemoverState()
    data class Success(val result: Bitmap) : BgRemoverState()
}
