/*
 * Runs batch image jobs in the background and shows their progress in Compose. processBatch builds
 * a job with a fixed list of operations, adds it to the observable job list and sends it into an
 * unbounded channel. A single coroutine, started when the manager is constructed, drains that
 * channel and runs one job at a time. For each job it applies the operations in order to every
 * image and saves the result. The worker writes each job's status and progress holders, and
 * BatchProgressView collects them to draw one card per job.
 */
package com.example.phoxut.utils

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.phoxut.data.models.BatchJob
import com.example.phoxut.data.models.BatchStatus
import com.example.phoxut.data.models.ImageOperation
import com.example.phoxut.data.repository.ImageRepository
import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK
import com.example.phoxut.ui.models.ExportFormat
import com.example.phoxut.ui.theme.VioletAccent
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

@Singleton
class BatchProcessingManager @Inject constructor(
    private val backgroundRemover: BackgroundRemoverSDK,
    private val imageRepository: ImageRepository
) {
    /**
     * The capacity is unlimited, so send never suspends. Jobs wait here in the order they were
     * submitted.
     */
    private val processingQueue = Channel<BatchJob>(Channel.UNLIMITED)
    /**
     * The Default dispatcher keeps bitmap work off the main thread. SupervisorJob keeps a failing
     * child coroutine from cancelling its siblings in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    init {
        // The consumer starts at construction, so any job sent later is picked up without a
        // separate start call.
        startProcessing()
    }

    private fun startProcessing() {
        scope.launch {
            // The loop suspends while the channel is empty and awaits each processJob before
            // taking the next job, so jobs never run in parallel.
            for (job in processingQueue) {
                processJob(job)
            }
        }
    }

    private suspend fun processJob(job: BatchJob) {
        job.status.value = BatchStatus.PROCESSING
        // Each image-operation pair is one step. For example, 3 URIs with 3 operations gives 9
        // steps, and each step adds 1/9 to progress. With no URIs, no step runs and no division
        // happens.
        val totalSteps = job.uris.size * job.operations.size
        var completedSteps = 0
        try {
            // Process each URI in the job
            job.uris.forEach { uri ->
                val bitmap = imageRepository.loadBitmap(uri) ?: return@forEach
                var processedBitmap = bitmap

                // Operations run in list order, and each one receives the previous operation's
                // output bitmap.
                job.operations.forEach { operation ->
                    processedBitmap = when (operation) {
                        is ImageOperation.RemoveBackground -> {
                            backgroundRemover.removeBackground(processedBitmap)
                        }
                        is ImageOperation.AutoEnhance -> {
                            ImageEnhancer.enhance(processedBitmap, operation.intensity)
                        }
                        is ImageOperation.SmartResize -> {
                            Bitmap.createScaledBitmap(
                                processedBitmap,
                                operation.width,
                                operation.height,
                                true
                            ).also {
                                // createScaledBitmap can hand back the same bitmap when no scaling
                                // is needed. Recycling it in that case would destroy the result,
                                // so the source is recycled only when a new bitmap was made.
                                if (it != processedBitmap) {
                                    processedBitmap.recycle()
                                }
                            }
                        }
                        is ImageOperation.Export -> {
                            // The bitmap itself is left unchanged
                            processedBitmap
                        }
                    }

                    // Update progress
                    completedSteps++
                    job.progress.value = completedSteps.toFloat() / totalSteps
                }

                // Save the processed image
                imageRepository.saveBitmap(
                    processedBitmap,
                    "batch_${job.id}_${System.currentTimeMillis()}"
                )

                // The final bitmap is recycled after saving, so it must not be used past this
                // point.
                processedBitmap.recycle()
            }

            job.status.value = BatchStatus.COMPLETED
        } catch (e: Exception) {
            // Any exception ends the whole job, and the remaining images are not processed. Images
            // already saved are left as they are.
            job.status.value = BatchStatus.FAILED
        }
    }

    /**
     * Queues a batch job that removes the background, auto-enhances and exports each
     * image as PNG.
     */
    fun processBatch(uris: List<Uri>) {
        // The random UUID gives each job a distinct id. The card shows only its last four
        // characters.
        val jobId = UUID.randomUUID().toString()
        // Every job uses these same three operations, so totalSteps is always three times the
        // number of URIs. AutoEnhance uses its default intensity.
        val operations = listOf(
            ImageOperation.RemoveBackground,
            ImageOperation.AutoEnhance(),
            ImageOperation.Export(ExportFormat.PNG)
        )

        val job = BatchJob(
            id = jobId,
            uris = uris,
            operations = operations
        )

        // The job is added to the list before it is queued, so it appears in the UI at once.
        _jobs.add(job)
        // send is a suspending call and needs a coroutine. On this unlimited channel it returns
        // immediately.
        scope.launch {
            processingQueue.send(job)
        }
    }

    /**
     * A snapshot state list makes Compose recompose when a job is added. The jobs property exposes
     * the same list as read-only.
     */
    private val _jobs = mutableStateListOf<BatchJob>()
    val jobs: List<BatchJob> get() = _jobs

    @Composable
    fun BatchProgressView() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each item collects its own job's status and progress, so only that card updates as
            // the worker writes new values.
            items(_jobs) { job ->
                val status by job.status.collectAsState()
                val progress by job.progress.collectAsState()
                BatchJobItem(
                    job = job,
                    status = status,
                    progress = progress
                )
            }
        }
    }

    @Composable
    private fun BatchJobItem(
        job: BatchJob,
        status: BatchStatus,
        progress: Float
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Job header
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Batch Job #${job.id.takeLast(4)}",
                        style = MaterialTheme.typography.titleMedium
                    )
                    StatusBadge(status = status)
                }

                // Progress section
                if (status == BatchStatus.PROCESSING) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        LinearProgressIndicator(
                            progress = { progress },
                            modifier = Modifier.fillMaxWidth(),
                            color = VioletAccent
                        )
                        Text(
                            text = "${(progress * 100).toInt()}% complete",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                // Job details
                Text(
                    text = buildString {
                        append("${job.uris.size} images")
                        append(" • ")
                        append("${job.operations.size} operations")
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }

    @Composable
    private fun StatusBadge(status: BatchStatus) {
        // Each status uses one color for both the text and the border. The fill reuses that color
        // at 10% alpha.
        val (color, borderColor) = when (status) {
            BatchStatus.PENDING -> MaterialTheme.colorScheme.outline to MaterialTheme.colorScheme.outline
            BatchStatus.PROCESSING -> VioletAccent to VioletAccent
            BatchStatus.COMPLETED -> MaterialTheme.colorScheme.primary to MaterialTheme.colorScheme.primary
            BatchStatus.FAILED -> MaterialTheme.colorScheme.error to MaterialTheme.colorScheme.error
        }

        Surface(
            color = color.copy(alpha = 0.1f),
            shape = MaterialTheme.shapes.extraSmall,
            border = BorderStroke(1.dp, borderColor)
        ) {
            Text(
                text = status.name,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                style = MaterialTheme.typography.bodySmall,
                color = color
            )
        }
    }
}
