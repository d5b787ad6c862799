/*
 * Drives background removal for one chosen image and publishes every step through a single
 * BgRemovalUiState flow. Selecting an image loads its bitmap, then either opens it for manual
 * editing or runs the AI remover with live progress, optionally blurring the background. Later
 * colour, adjustment and smart-background edits read the stored cut-out, or the original when
 * there is none, and write a new processedBitmap. Saving writes the bitmap to storage and then
 * records a project, and the remover is closed when the view model is cleared.
 */
package com.example.phoxut.ui.viewmodels

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.phoxut.data.repository.ImageRepository
import com.example.phoxut.data.repository.ProjectRepository
import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK
import com.example.phoxut.ui.models.BgRemovalState
import com.example.phoxut.ui.models.BgRemovalUiState
import com.example.phoxut.utils.Feature
import com.example.phoxut.utils.FeatureGate
import com.example.phoxut.utils.MODNetProcessor
import com.example.phoxut.utils.RealtimeProcessor
import com.example.phoxut.utils.SmartBackgroundGenerator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BgRemovalViewModel(
    private val backgroundRemover: BackgroundRemoverSDK,
    private val imageRepository: ImageRepository,
    private val projectRepository: ProjectRepository,
    private val bgGenerator: SmartBackgroundGenerator,
    private val realtimeProcessor: RealtimeProcessor,
    private val featureGate: FeatureGate
) : ViewModel() {

    private val _state = MutableStateFlow(BgRemovalUiState())
    val state: StateFlow<BgRemovalUiState> = _state.asStateFlow()

    fun onImageSelected(uri: Uri, mode: String) {
        // PROCESSING is set before the feature gate is checked, so a refused request leaves this
        // state in place alongside the error message.
        _state.update { it.copy(currentUri = uri, state = BgRemovalState.PROCESSING) }
        processImage(uri, mode)
    }

    private fun processImage(uri: Uri, mode: String) {
        // Usage is counted only after a successful AI run, so manual mode and failed runs do not
        // use up the daily allowance.
        if (!featureGate.isFeatureAvailable(Feature.BASIC_BG_REMOVAL)) {
            _state.update { it.copy(error = "Daily limit reached. Upgrade to PRO!") }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(isProcessing = true) }
            try {
                // A null bitmap is turned into an exception so the catch block below reports it
                // like any other failure.
                val bitmap = imageRepository.loadBitmap(uri) ?: throw Exception("Failed to load image")

                // Only the exact string "manual" skips the AI; any other mode runs removal, and
                // "blur" also composites the result.
                if (mode == "manual") {
                    // The mutable ARGB_8888 copy lets editors draw on processedBitmap without
                    // touching originalBitmap; with foregroundBitmap null, adjustments fall back
                    // to the original.
                    _state.update { it.copy(
                        state = BgRemovalState.MANUAL_EDIT,
                        originalBitmap = bitmap,
                        processedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true),
                        foregroundBitmap = null,
                        isProcessing = false
                    )}
                } else {
                    // AI Removal
                    val result = withContext(Dispatchers.Default) {
                        // The progress callback writes through update, which applies each change
                        // atomically even though it runs on the Default dispatcher.
                        backgroundRemover.removeBackground(bitmap) { progress, stage, previewBitmap ->
                            _state.update { currentState -> 
                                currentState.copy(
                                    processingProgress = progress, 
                                    processingStage = stage,
                                    processingPreviewBitmap = previewBitmap
                                ) 
                            }
                        }
                    }

                    val finalResult = if (mode == "blur") {
                        // Combines the cut-out with the original image using a blur strength of
                        // 15.
                        withContext(Dispatchers.Default) { MODNetProcessor.compositeBlur(result, bitmap, 15) }
                    } else result

                    featureGate.incrementUsage()
                    // foregroundBitmap keeps the unblurred cut-out, so colour and smart-background
                    // edits start from it rather than from the blurred composite.
                    _state.update { it.copy(
                        originalBitmap = bitmap,
                        foregroundBitmap = result,
                        processedBitmap = finalResult,
                        state = BgRemovalState.PREVIEW,
                        isProcessing = false
                    )}
                }

            } catch (e: Exception) {
                // e.message can be null, so error may end up null even after a failure.
                _state.update { it.copy(error = e.message, isProcessing = false) }
            }
        }
    }

    fun updateProcessedBitmap(bitmap: Bitmap) {
        _state.update { it.copy(processedBitmap = bitmap, state = BgRemovalState.PREVIEW) }
    }

    fun setBgColor(color: Color) {
        // Restores processedBitmap to the cut-out, dropping earlier adjustments or generated
        // backgrounds; the colour is stored separately rather than painted in.
        _state.update { it.copy(backgroundColor = color, processedBitmap = it.foregroundBitmap ?: it.processedBitmap) }
    }

    fun updateAdjustments(brightness: Float, contrast: Float, saturation: Float) {
        _state.update { it.copy(brightness = brightness, contrast = contrast, saturation = saturation) }
        applyAdjustments()
    }

    private fun applyAdjustments() {
        val source = _state.value.foregroundBitmap ?: _state.value.originalBitmap ?: return
        viewModelScope.launch {
            // Each call launches its own coroutine, so when sliders move quickly, the last one to
            // finish sets processedBitmap.
            val result = realtimeProcessor.processRealtime(source, _state.value.brightness, _state.value.contrast, _state.value.saturation)
            _state.update { it.copy(processedBitmap = result) }
        }
    }

    fun applySmartBackground(style: SmartBackgroundGenerator.BackgroundStyle) {
        val fg = _state.value.foregroundBitmap ?: return
        viewModelScope.launch {
            _state.update { it.copy(isProcessing = true) }
            val bg = withContext(Dispatchers.Default) {
                bgGenerator.generateBackground(fg, style)
            }
            val composite = withContext(Dispatchers.Default) {
                // The mutable copy can back a Canvas; the foreground is drawn unscaled at the
                // top-left, so the background's size sets the output size.
                val result = bg.copy(Bitmap.Config.ARGB_8888, true)
                val canvas = Canvas(result)
                canvas.drawBitmap(fg, 0f, 0f, null)
                // The generated background is freed once copied, unless copy returned the same
                // object.
                if (bg != result) bg.recycle()
                result
            }
            _state.update { it.copy(processedBitmap = composite, isProcessing = false, backgroundColor = Color.Transparent) }
        }
    }

    fun transitionTo(newState: BgRemovalState) {
        _state.update { it.copy(state = newState) }
    }

    /**
     * Coroutines still running keep writing into the fresh state after a reset.
     */
    fun reset() { _state.value = BgRemovalUiState() }

    fun saveResult(bitmap: Bitmap, title: String, type: String, inputUri: Uri?) {
        viewModelScope.launch {
            // The timestamp keeps repeated saves with the same title from sharing a filename.
            val filename = "${title}_${System.currentTimeMillis()}"
            val path = imageRepository.saveBitmap(bitmap, filename)
            // A project is recorded only when the save returned a path; its title is always
            // "Edited Photo", while the title argument names only the file.
            if (path != null) {
                projectRepository.saveProject(
                    title = "Edited Photo",
                    type = type,
                    inputPath = inputUri?.toString() ?: "",
                    outputPath = path,
                    badge = "AI Result"
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        backgroundRemover.close()
    }
}
