/*
 * Removes the background from one chosen image at a time and publishes progress as a
 * BgRemoverState flow. Each call moves the state to Loading, then to Success or Error.
 */
package com.example.phoxut.ui.screens

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK
import com.example.phoxut.utils.FileUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class BackgroundRemoverViewModel(private val context: Context) : ViewModel() {

    /**
     * One SDK instance serves every call for the ViewModel's whole life, and onCleared closes it.
     */
    private val sdk = BackgroundRemoverSDK(context)

    private val _uiState = MutableStateFlow<BgRemoverState>(BgRemoverState.Idle)
    val uiState: StateFlow<BgRemoverState> = _uiState

    private var job: Job? = null

    fun processImage(uri: Uri) {
        // A new image cancels the one still processing, so only the latest image's result shows.
        job?.cancel()
        job = viewModelScope.launch {
            _uiState.value = BgRemoverState.Loading
            try {
                val bitmap = FileUtils.loadBitmapFromUri(context, uri)
                if (bitmap == null) {
                    _uiState.value = BgRemoverState.Error("Failed to load image")
                    return@launch
                }

                val result = sdk.removeBackground(bitmap)
                _uiState.value = BgRemoverState.Success(result)
            } catch (e: Exception) {
                // Rethrowing cancellation lets a replaced job end quietly. Otherwise it would
                // overwrite the newer job's Loading state with an error.
                if (e is CancellationException) throw e
                _uiState.value = BgRemoverState.Error(e.message ?: "Unknown error")
            }
        }
    }
    override fun onCleared() {
        super.onCleared()
        sdk.close()
    }
}
