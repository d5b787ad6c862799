/*
 * Passes a list of image URIs to the injected BatchProcessingManager; the view model keeps no
 * state of its own.
 */
package com.example.phoxut.ui.viewmodels

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.example.phoxut.utils.BatchProcessingManager
import javax.inject.Inject

class BatchViewModel @Inject constructor(
    val batchManager: BatchProcessingManager
) : ViewModel() {

    fun startBatch(uris: List<Uri>) {
        batchManager.processBatch(uris)
    }
}
