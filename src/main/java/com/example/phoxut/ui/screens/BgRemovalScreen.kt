/*
 * Runs background removal through a view model whose state flow selects one of four views: picking
 * an image, processing with a progress bar and live preview, a preview with tools, backgrounds and
 * adjustments, and manual brush editing. The screen also holds its own baseProcessedBitmap.
 * Enhance and the blur slider replace it locally, and each new result from the view model
 * overwrites it. Manual edit starts from that local bitmap and returns its result through
 * updateProcessedBitmap. drawFitted draws every preview fitted and centred over a checker or a
 * solid colour, and withBackground bakes that colour into the saved image.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import android.graphics.Paint
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.example.phoxut.ui.models.BgRemovalState
import com.example.phoxut.ui.models.BgRemovalUiState
import com.example.phoxut.ui.models.ManualTool
import com.example.phoxut.ui.theme.DeepBlue
import com.example.phoxut.ui.theme.VioletAccent
import com.example.phoxut.ui.theme.White
import com.example.phoxut.ui.viewmodels.BgRemovalViewModel
import com.example.phoxut.ui.viewmodels.BgRemovalViewModelFactory
import com.example.phoxut.utils.SmartBackgroundGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

// Transparent shows the checker, so the cut-out can be seen as it is.
private val swatches = listOf(Color.Transparent, White, Color.Black, Color.Gray, DeepBlue, VioletAccent, Color(0xFF4CAF50))

/**
 * mode is passed to onImageSelected and used in the saved image's label. When it is "blur", the
 * blur slider is shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BgRemovalScreen(navController: NavHostController, imageUri: String?, mode: String) {
    val context = LocalContext.current
    // The view model is built from the context by its factory and kept across recompositions by
    // viewModel().
    val viewModel: BgRemovalViewModel = viewModel(factory = BgRemovalViewModelFactory(context))
    val uiState by viewModel.state.collectAsState()

    // GetContent returns at most one URI.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        // A cancelled pick returns null and stays on SELECTION.
        if (uri != null) viewModel.onImageSelected(uri, mode)
    }

    // An image passed in starts at once; coming back to the screen keeps the view model's state.
    LaunchedEffect(imageUri) {
        // The effect reruns only when imageUri changes. The SELECTION check stops a second run on
        // an image that is already processing or processed.
        if (imageUri != null && viewModel.state.value.state == BgRemovalState.SELECTION) {
            viewModel.onImageSelected(Uri.parse(imageUri), mode)
        }
    }

    // What the preview shows: the view model's result, or what enhance or the blur slider made
    // from it since. A new result from the view model replaces it.
    val baseProcessedBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // The effect is keyed on the view model's bitmap, so each new result is handed on together
    // with the local holder. A null result leaves the local bitmap as it was.
    LaunchedEffect(uiState.processedBitmap) {
        uiState.processedBitmap?.let { updateBaseProcessedBitmap(it, baseProcessedBitmap) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Background Removal", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // The view shown follows only the view model's state.
            when (uiState.state) {
                BgRemovalState.SELECTION -> Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Pick a photo to start", style = MaterialTheme.typography.titleMedium)
                    Button(
                        onClick = { launcher.launch("image/*") },
                        colors = ButtonDefaults.buttonColors(containerColor = DeepBlue),
                        modifier = Modifier.padding(16.dp)
                    ) { Text("Select Image", color = White) }
                }
                BgRemovalState.PROCESSING -> ProcessingView(uiState)
                BgRemovalState.PREVIEW -> PreviewView(
                    uiState = uiState,
                    viewModel = viewModel,
                    mode = mode,
                    baseProcessedBitmap = baseProcessedBitmap
                )
                BgRemovalState.MANUAL_EDIT -> {
                    // The local bitmap is preferred, so enhance or blur changes made in preview
                    // carry into manual edit.
                    val source = baseProcessedBitmap.value ?: uiState.processedBitmap
                    val original = uiState.originalBitmap
                    // If either bitmap is missing, manual edit shows nothing.
                    if (source != null && original != null) {
                        // Done hands the edited bitmap to the view model, which decides what comes
                        // next.
                        ManualEditView(source, original, onDone = { viewModel.updateProcessedBitmap(it) })
                    }
                }
            }
        }
    }
}

/**
 * Shows the optional live preview over a checker, the progress bar, the stage's enum name as it
 * is, and any error text.
 */
@Composable
private fun ProcessingView(uiState: BgRemovalUiState) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        uiState.processingPreviewBitmap?.let { preview ->
            Canvas(modifier = Modifier.fillMaxWidth().height(240.dp)) { drawFitted(preview, Color.Transparent) }
        }
        LinearProgressIndicator(
            progress = { uiState.processingProgress },
            color = VioletAccent,
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)
        )
        Text(uiState.processingStage.name)
        uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 16.dp)) }
    }
}

/**
 * Preview with its tools. It draws nothing when neither the local bitmap nor the view model's
 * bitmap exists.
 */
@Composable
private fun PreviewView(
    uiState: BgRemovalUiState,
    viewModel: BgRemovalViewModel,
    mode: String,
    baseProcessedBitmap: MutableState<Bitmap?>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts at 15 and lives only while PreviewView is composed, so it resets after a trip through
    // manual edit.
    val blurIntensity = remember { mutableFloatStateOf(15f) }
    // Leaving here early skips the whole column, including the controls.
    val shown = baseProcessedBitmap.value ?: uiState.processedBitmap ?: return

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Box(modifier = Modifier.fillMaxWidth().height(320.dp), contentAlignment = Alignment.Center) {
            // The chosen colour is drawn only behind the image. Transparent shows the checker
            // instead.
            Canvas(modifier = Modifier.fillMaxSize()) { drawFitted(shown, uiState.backgroundColor) }
            if (uiState.isProcessing) CircularProgressIndicator(color = VioletAccent)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
            OutlinedButton(onClick = { viewModel.transitionTo(BgRemovalState.MANUAL_EDIT) }, modifier = Modifier.weight(1f)) {
                Text("Manual Edit")
            }
            OutlinedButton(
                onClick = { scope.launch(Dispatchers.Default) { enhanceAndShow(shown, baseProcessedBitmap) } },
                modifier = Modifier.weight(1f)
            ) { Text("Enhance") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = { scope.launch(Dispatchers.IO) { saveAndOpenArPreview(context, shown) } },
                modifier = Modifier.weight(1f)
            ) { Text("AR Preview") }
            Button(
                onClick = {
                    // The chosen colour is only drawn behind the image on screen, so it goes under the saved copy too.
                    viewModel.saveResult(withBackground(shown, uiState.backgroundColor), "phoxut", mode.replaceFirstChar { it.uppercase() }, uiState.currentUri)
                    Toast.makeText(context, "Saving to Pictures/Phoxut", Toast.LENGTH_SHORT).show()
                },
                colors = ButtonDefaults.buttonColors(containerColor = DeepBlue),
                modifier = Modifier.weight(1f)
            ) { Text("Save", color = White) }
        }

        Text("Background", fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
            // The transparent swatch is painted light grey so it can be seen. The selected colour
            // gets a violet border.
            swatches.forEach { color ->
                Box(
                    modifier = Modifier.size(32.dp).clip(CircleShape)
                        .background(if (color == Color.Transparent) Color.LightGray else color)
                        .border(2.dp, if (uiState.backgroundColor == color) VioletAccent else Color.DarkGray, CircleShape)
                        .clickable { viewModel.setBgColor(color) }
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.horizontalScroll(rememberScrollState())) {
            // One button per background style, in declaration order, shown under its enum name.
            SmartBackgroundGenerator.BackgroundStyle.entries.forEach { style ->
                OutlinedButton(onClick = { viewModel.applySmartBackground(style) }) { Text(style.name) }
            }
        }

        // The blur slider appears only when mode is exactly "blur".
        if (mode == "blur") {
            Text("Blur: ${blurIntensity.floatValue.toInt()}", modifier = Modifier.padding(top = 16.dp))
            Slider(
                value = blurIntensity.floatValue,
                onValueChange = { blurIntensity.floatValue = it },
                // Re-composited once the drag ends; the blur is too slow to follow every step.
                onValueChangeFinished = {
                    val fg = uiState.foregroundBitmap
                    val original = uiState.originalBitmap
                    if (fg != null && original != null) {
                        // Each update starts again from the foreground and the original, not from
                        // the shown bitmap, so repeated drags do not stack blur on blur.
                        scope.launch(Dispatchers.Default) { compositeBlurUpdate(fg, original, blurIntensity, baseProcessedBitmap) }
                    }
                },
                valueRange = 1f..50f
            )
        }
        Text("Brightness", modifier = Modifier.padding(top = 16.dp))
        // Each slider sends all three values, taking the other two from the current state.
        // Brightness spans -1..1; contrast and saturation span 0..2.
        Slider(
            value = uiState.brightness,
            onValueChange = { viewModel.updateAdjustments(it, uiState.contrast, uiState.saturation) },
            valueRange = -1f..1f
        )
        Text("Contrast")
        Slider(
            value = uiState.contrast,
            onValueChange = { viewModel.updateAdjustments(uiState.brightness, it, uiState.saturation) },
            valueRange = 0f..2f
        )
        Text("Saturation")
        Slider(
            value = uiState.saturation,
            onValueChange = { viewModel.updateAdjustments(uiState.brightness, uiState.contrast, it) },
            valueRange = 0f..2f
        )
    }
}

/**
 * Brush editing on a mutable copy of source. Strokes, zoom and pan are handled by
 * ManualEditPointerHandler through the shared state holders below. Done returns the copy.
 */
@Composable
private fun ManualEditView(source: Bitmap, original: Bitmap, onDone: (Bitmap) -> Unit) {
    // The handler draws on this copy in place; undo copies pixels back into the same object.
    val editedBitmap = remember { source.copy(Bitmap.Config.ARGB_8888, true) }
    // Same size as the source, so the selection lines up pixel for pixel with the edited image.
    // The handler draws into it through selectionCanvas.
    val selectionBitmap = remember { Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888) }
    val selectionCanvas = remember { android.graphics.Canvas(selectionBitmap) }
    // White stroke paint with round caps, used for selection strokes. Its width is not set here.
    val selectionPaint = remember {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.WHITE
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }
    val activeTool = remember { mutableStateOf(ManualTool.ERASE) }
    val zoomScale = remember { mutableFloatStateOf(1f) }
    val panOffset = remember { mutableStateOf(Offset.Zero) }
    // Holds whole-bitmap snapshots, which the handler pushes; undo pops from the end.
    val undoStack = remember { mutableStateListOf<Bitmap>() }
    val startColor = remember { mutableIntStateOf(0) }
    val brushSize = remember { mutableFloatStateOf(40f) }
    val lastDrawPosition = remember { mutableStateOf<Offset?>(null) }
    // Bumped after each in-place pixel change, because the bitmap object itself never changes and
    // would not trigger a redraw.
    val drawIteration = remember { mutableIntStateOf(0) }
    // Built once and sharing these holders, so tool, brush, zoom and pan changes reach it without
    // recreating it.
    val handler = remember {
        ManualEditPointerHandler(
            editedBitmap, selectionCanvas, selectionPaint, original, selectionBitmap, activeTool,
            zoomScale, panOffset, undoStack, startColor, brushSize, lastDrawPosition, drawIteration
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Touches are read on the untransformed box, which is what screenToBitmapCoord expects.
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth().clipToBounds()
                .pointerInput(editedBitmap, handler)
        ) {
            // Zoom and pan apply only to the drawing layer; the box receiving the touches stays
            // untransformed.
            Canvas(
                modifier = Modifier.fillMaxSize().graphicsLayer(
                    scaleX = zoomScale.floatValue,
                    scaleY = zoomScale.floatValue,
                    translationX = panOffset.value.x,
                    translationY = panOffset.value.y
                )
            ) {
                // Read so that each stroke, which changes the bitmap in place, redraws it.
                drawIteration.intValue
                drawFitted(editedBitmap, Color.Transparent)
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = 16.dp)
        ) {
            // One chip per tool; selecting a chip sets activeTool, which the handler reads.
            ManualTool.entries.forEach { tool ->
                FilterChip(
                    selected = activeTool.value == tool,
                    onClick = { activeTool.value = tool },
                    label = { Text(tool.name) }
                )
            }
            IconButton(onClick = {
                if (undoStack.isNotEmpty()) {
                    // The newest snapshot is popped. Its width serves as the row stride, which
                    // relies on snapshots having the edited bitmap's size.
                    val previous = undoStack.removeAt(undoStack.lastIndex)
                    val pixels = IntArray(previous.width * previous.height)
                    previous.getPixels(pixels, 0, previous.width, 0, 0, previous.width, previous.height)
                    editedBitmap.setPixels(pixels, 0, previous.width, 0, 0, previous.width, previous.height)
                    // Forces the canvas to redraw after the in-place restore.
                    drawIteration.intValue = drawIteration.intValue + 1
                }
            }) { ManualEditViewUndoIcon(undoStack) }
        }
        Text("Brush: ${brushSize.floatValue.toInt()}", modifier = Modifier.padding(horizontal = 16.dp))
        // Brush size spans 5..100 px and starts at 40. The handler reads it through the shared
        // holder.
        Slider(
            value = brushSize.floatValue,
            onValueChange = { brushSize.floatValue = it },
            valueRange = 5f..100f,
            modifier = Modifier.padding(horizontal = 16.dp)
        )
        // The edited bitmap itself is passed on, not a copy.
        Button(
            onClick = { onDone(editedBitmap) },
            colors = ButtonDefaults.buttonColors(containerColor = DeepBlue),
            modifier = Modifier.fillMaxWidth().padding(16.dp)
        ) { Text("Done", color = White) }
    }
}

// Draws the bitmap fitted and centred, over a checker where the background is transparent.
private fun DrawScope.drawFitted(bitmap: Bitmap, background: Color) {
    // The smaller ratio makes the whole image fit. For example, 1000×500 in a 400×400 area gives
    // fit 0.4, a 400×200 image and an offset of (0, 100).
    val fit = min(size.width / bitmap.width, size.height / bitmap.height)
    // Whole pixels, so the background under the image covers exactly what the image does.
    val dstSize = IntSize((bitmap.width * fit).toInt(), (bitmap.height * fit).toInt())
    val dstOffset = IntOffset(((size.width - dstSize.width) / 2f).toInt(), ((size.height - dstSize.height) / 2f).toInt())
    val topLeft = Offset(dstOffset.x.toFloat(), dstOffset.y.toFloat())
    if (background == Color.Transparent) {
        // The checker is a white base with light-grey cells. Row y starts at column y % 2 and
        // steps by 2, so the cells alternate like a chessboard.
        val cell = 12.dp.toPx()
        drawRect(Color.White, topLeft, Size(dstSize.width.toFloat(), dstSize.height.toFloat()))
        var y = 0
        while (y * cell < dstSize.height) {
            var x = y % 2
            while (x * cell < dstSize.width) {
                // Edge cells are cut to the image area. For example, a width of 100 with 30 px
                // cells gives the cell at x = 3 (90 px) a width of min(30, 10) = 10.
                val cellSize = Size(min(cell, dstSize.width - x * cell), min(cell, dstSize.height - y * cell))
                drawRect(Color.LightGray, topLeft + Offset(x * cell, y * cell), cellSize)
                x += 2
            }
            y++
        }
    } else {
        drawRect(background, topLeft, Size(dstSize.width.toFloat(), dstSize.height.toFloat()))
    }
    // The image is scaled into dstSize, over the background drawn just before it.
    drawImage(bitmap.asImageBitmap(), dstOffset = dstOffset, dstSize = dstSize)
}

// The image over a solid background colour; transparent leaves it as it is.
internal fun withBackground(bitmap: Bitmap, background: Color): Bitmap {
    // Returns the same instance, not a copy.
    if (background == Color.Transparent) return bitmap
    val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(result)
    // The colour fills the whole canvas. The image is then drawn on top at its own size, so partly
    // transparent pixels blend with the colour.
    canvas.drawColor(background.toArgb())
    canvas.drawBitmap(bitmap, 0f, 0f, null)
    return result
}
