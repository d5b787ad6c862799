/*
 * Guides the user through making a printable ID photo sheet as a step machine held in state: pick
 * a photo, choose a size (skipped when the preset argument matches one), pick a background colour,
 * view the tiled sheet, then save it. A picked uri is decoded on the IO dispatcher. A second
 * effect, keyed on that bitmap and the size, centre-crops the photo to the size's aspect and runs
 * background removal. The background colour is laid under the cut-out during composition. The
 * sheet is built when leaving ADJUSTMENT and written to the gallery before EXPORT.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.phoxut.ml.bgremover.BackgroundRemoverSDK
import com.example.phoxut.ui.theme.DeepBlue
import com.example.phoxut.ui.theme.VioletAccent
import com.example.phoxut.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

// Names carry no spaces, so a route can name one as passport?preset=35x45mm.
val passportSizes = listOf(
    PassportSize("35x45mm", 35f, 45f, 35f / 45f),
    PassportSize("2x2in", 50.8f, 50.8f, 1f),
    PassportSize("33x48mm", 33f, 48f, 33f / 48f)
)

/**
 * Each name labels a button, and its colour both fills that button and becomes the photo's
 * background when picked.
 */
private val backgroundColors = listOf(
    "WHITE" to Color.White,
    "LIGHT BLUE" to Color(0xFFD6EAF8),
    "LIGHT GREY" to Color(0xFFE0E0E0)
)

// Print sheets are 4x6 in at 300 dpi.
private const val DPI = 300
/**
 * 4 in and 6 in at 300 dpi give 1200 and 1800 px; buildPrintSheet decides which of the two is the
 * width.
 */
private const val SHEET_SHORT = 4 * DPI
private const val SHEET_LONG = 6 * DPI

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PassportMakerScreen(navController: NavHostController, imageUri: String?, preset: String?) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The current step. The when below reads it, and the step buttons write it.
    val state = remember { mutableStateOf(PassportState.PHOTO_SELECTION) }
    // Seeded from the route argument, so a photo passed in starts loading as soon as the screen
    // appears.
    val selectedImageUri = remember { mutableStateOf(imageUri?.let { Uri.parse(it) }) }
    val originalBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // A preset fixes the size up front; SELECT_SIZE is then skipped (and PassportBackButton skips
    // it too on the way back).
    val selectedSize = remember { mutableStateOf(passportSizes.find { it.name == preset }) }
    // Backdrop composited under the cut-out. It starts as white, the first entry of
    // backgroundColors.
    val bgColor = remember { mutableStateOf(Color.White) }
    // The background-removed crop at the chosen aspect, or null while none is ready.
    val cutout = remember { mutableStateOf<Bitmap?>(null) }
    // Built once when leaving ADJUSTMENT, then shown and saved as it is.
    val sheet = remember { mutableStateOf<Bitmap?>(null) }
    val savedPath = remember { mutableStateOf<String?>(null) }
    // One remover per screen, kept across recompositions and closed by the DisposableEffect below
    // when the screen leaves composition.
    val remover = remember { BackgroundRemoverSDK(context) }
    DisposableEffect(Unit) { onDispose { remover.close() } }

    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        // A cancelled pick keeps the photo chosen before.
        if (uri != null) selectedImageUri.value = uri
    }

    // Keyed on the uri, so each new pick restarts the load and cancels a load still running.
    LaunchedEffect(selectedImageUri.value) {
        if (selectedImageUri.value == null) return@LaunchedEffect
        // loadOriginalBitmap is handed the state holders so it can fill originalBitmap, with the
        // work off the main thread.
        withContext(Dispatchers.IO) { loadOriginalBitmap(context, selectedImageUri, originalBitmap) }
    }

    // The cut-out depends only on the photo and the size; changing the colour only recomposites.
    LaunchedEffect(originalBitmap.value, selectedSize.value) {
        // Cleared first, so ADJUSTMENT shows the spinner instead of the previous photo's cut-out
        // while a new one is computed, or while the photo or the size is missing. A key change
        // cancels this run and starts a new one.
        cutout.value = null
        val bmp = originalBitmap.value ?: return@LaunchedEffect
        val size = selectedSize.value ?: return@LaunchedEffect
        val cropped = withContext(Dispatchers.Default) { cropToAspect(bmp, size.aspect) }
        // Reached only if the crop was not cancelled by a newer key, so a stale result never
        // overwrites a newer one.
        cutout.value = remover.removeBackground(cropped)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { PassportTitle(state) },
                navigationIcon = { PassportBackButton(navController, preset, state) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            when (state.value) {
                // NEXT needs a decoded bitmap, not just a picked uri.
                PassportState.PHOTO_SELECTION -> {
                    PreviewBox(originalBitmap.value, "Selected photo")
                    OutlinedButton(onClick = { launcher.launch("image/*") }, modifier = Modifier.fillMaxWidth()) {
                        Text("CHOOSE PHOTO")
                    }
                    StepButton("NEXT", enabled = originalBitmap.value != null) {
                        // Example: the preset 35x45mm matches the first entry and jumps to
                        // ADJUSTMENT, while a preset that matches no entry leaves the size null
                        // and falls back to SELECT_SIZE. With no preset, SELECT_SIZE is always
                        // shown.
                        state.value = if (preset != null && selectedSize.value != null) {
                            PassportState.ADJUSTMENT
                        } else {
                            PassportState.SELECT_SIZE
                        }
                    }
                }
                PassportState.SELECT_SIZE -> {
                    passportSizes.forEach { size ->
                        val selected = selectedSize.value == size
                        // Picking a size changes a key of the cut-out effect, so the cut-out is
                        // redone for the new aspect.
                        Button(
                            onClick = SelectSizeAction(size, selectedSize),
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = if (selected) VioletAccent else Color.Gray)
                        ) {
                            // The Float fields print with a decimal, e.g. "35x45mm  (35.0 × 45.0
                            // mm)".
                            Text("${size.name}  (${size.widthMm} × ${size.heightMm} mm)")
                        }
                    }
                    StepButton("NEXT", enabled = selectedSize.value != null) { state.value = PassportState.ADJUSTMENT }
                }
                PassportState.ADJUSTMENT -> {
                    val cut = cutout.value
                    // Recomposited only when the cut-out or the colour changes, and null while
                    // there is no cut-out.
                    val photo = remember(cut, bgColor.value) { cut?.let { withBackground(it, bgColor.value) } }
                    if (photo == null) {
                        // weight(1f) lets the spinner fill the space the preview will take.
                        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = VioletAccent)
                        }
                    } else {
                        PreviewBox(photo, "Passport photo")
                    }
                    // No key, so one setter is kept for each stay in this step. It holds bgColor,
                    // the state the preview above is keyed on.
                    val setColor = remember { BackgroundColorSetter(bgColor) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        backgroundColors.forEach { (name, color) ->
                            Button(
                                onClick = { setColor(color) },
                                colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.Black)
                            ) { Text(name) }
                        }
                    }
                    StepButton("NEXT", enabled = photo != null) {
                        // Both !! rest on preconditions: the button is enabled only when photo
                        // exists, and a cut-out is made only after a size was found. The sheet is
                        // built on the main thread at click time.
                        sheet.value = buildPrintSheet(photo!!, selectedSize.value!!)
                        state.value = PassportState.PRINT_LAYOUT
                    }
                }
                PassportState.PRINT_LAYOUT -> {
                    PreviewBox(sheet.value, "Print sheet")
                    StepButton("SAVE SHEET", enabled = sheet.value != null) {
                        scope.launch {
                            // The save runs on IO, and the returned path, or null on failure,
                            // comes back to the main thread.
                            val saved = withContext(Dispatchers.IO) {
                                // The millisecond timestamp gives each save a different file name.
                                FileUtils.saveBitmapToGallery(context, sheet.value!!, "Phoxut_Passport_${System.currentTimeMillis()}")
                            }
                            // On failure the step stays at PRINT_LAYOUT, so the save can be tried
                            // again.
                            if (saved == null) {
                                Toast.makeText(context, "Failed to save image", Toast.LENGTH_SHORT).show()
                                return@launch
                            }
                            // Recorded with the source uri and the saved path before the step
                            // changes.
                            insertExportedProject(context, selectedImageUri.value, saved)
                            savedPath.value = saved
                            state.value = PassportState.EXPORT
                        }
                    }
                }
                PassportState.EXPORT -> {
                    PreviewBox(sheet.value, "Saved sheet")
                    Text("Saved to ${savedPath.value}")
                    StepButton("FINISH", enabled = true) {
                        // Runs in the screen's scope, which is cancelled when the screen leaves
                        // composition.
                        scope.launch { processAndSaveExport(context, navController) }
                    }
                }
            }
        }
    }
}

@Composable
private fun PreviewBox(bitmap: Bitmap?, description: String) {
    // Fixed 360dp height even with no bitmap, so the buttons below don't jump when an image
    // appears.
    Box(Modifier.fillMaxWidth().height(360.dp), contentAlignment = Alignment.Center) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = description,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Composable
private fun StepButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().height(56.dp),
        colors = ButtonDefaults.buttonColors(containerColor = DeepBlue),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}

// Centre crop to width / height = aspect.
private fun cropToAspect(bitmap: Bitmap, aspect: Float): Bitmap {
    // Example: 4000x3000 at aspect 35/45 gives w = min(4000, 2333) = 2333 and h = min(3000, 5143)
    // = 3000. The crop starts at x = 833, y = 0.
    val w = minOf(bitmap.width, (bitmap.height * aspect).roundToInt())
    val h = minOf(bitmap.height, (bitmap.width / aspect).roundToInt())
    return Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
}

/**
 * 25.4 mm per inch; e.g. 35 mm → 413 px, 45 mm → 531 px, 50.8 mm → 600 px.
 */
private fun mmToPx(mm: Float) = (mm * DPI / 25.4f).roundToInt()

/**
 * Tiles the photo at its real size over a 4x6 in sheet, upright or sideways, whichever holds more
 * copies; the space left over is shared out as even gaps, and each copy gets a thin cut line.
 */
private fun buildPrintSheet(photo: Bitmap, size: PassportSize): Bitmap {
    val w = mmToPx(size.widthMm)
    val h = mmToPx(size.heightMm)
    // Whole copies are counted each way with integer division, and a tie keeps the upright sheet.
    // Example for 35x45mm (413 x 531 px): upright gives 2*3 = 6 copies and sideways gives 4*2 = 8,
    // so the sheet is 1800 x 1200 with 4 columns and 2 rows.
    val upright = (SHEET_SHORT / w) * (SHEET_LONG / h) >= (SHEET_LONG / w) * (SHEET_SHORT / h)
    val sheetW = if (upright) SHEET_SHORT else SHEET_LONG
    val sheetH = if (upright) SHEET_LONG else SHEET_SHORT
    val cols = sheetW / w
    val rows = sheetH / h
    // The leftover space is split into cols + 1 equal gaps, edges included: (1800 - 4*413) / 5 =
    // 29 px across and (1200 - 2*531) / 3 = 46 px down. A size larger than the sheet gives zero
    // columns or rows and a blank white sheet.
    val gapX = (sheetW - cols * w) / (cols + 1)
    val gapY = (sheetH - rows * h) / (rows + 1)

    val sheet = Bitmap.createBitmap(sheetW, sheetH, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(sheet)
    canvas.drawColor(android.graphics.Color.WHITE)
    val photoPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    val cutPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f
        color = android.graphics.Color.LTGRAY
    }
    for (row in 0 until rows) {
        for (col in 0 until cols) {
            // The sum becomes a Float; for example, column 1 starts at 29 + 1*(413 + 29) = 471.
            val left = gapX + col * (w + gapX).toFloat()
            val top = gapY + row * (h + gapY).toFloat()
            val cell = RectF(left, top, left + w, top + h)
            // A null source rect scales the whole photo into the cell, so the printed size comes
            // from the cell and not from the photo's pixels.
            canvas.drawBitmap(photo, null, cell, photoPaint)
            // A 1 px light grey outline on the cell edge serves as a cutting guide.
            canvas.drawRect(cell, cutPaint)
        }
    }
    return sheet
}
