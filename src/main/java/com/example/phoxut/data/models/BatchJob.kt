/*
 * Models one batch job: the image URIs, the operations to run on them, and status and progress
 * values that observers can watch.
 */
package com.example.phoxut.data.models

import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow

data class BatchJob(
    val id: String,
    val uris: List<Uri>,
    val operations: List<ImageOperation>,
    val status: MutableStateFlow<BatchStatus> = MutableStateFlow(BatchStatus.PENDING),
    val progress: MutableStateFlow<Float> = MutableStateFlow(0f)
)
