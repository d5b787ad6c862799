/*
 * Lets the user pick an image, place bold text labels over it, drag, recolour, change the font of
 * or delete the selected label, and then draw the labels into a saved copy of the image. The
 * picker result sets a URI, an effect decodes it into the bitmap, and the bitmap switches the
 * screen from the picker button to the editor. Layout callbacks record the image box size and each
 * label's baseline. processAndSave uses both to map on-screen positions into bitmap pixels, so it
 * only works once the image and every label have been laid out.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.example.phoxut.ui.theme.DeepBlue
import com.example.phoxut.ui.theme.White
import com.example.phoxut.utils.FileUtils
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddTextScreen(navController: NavHostController) {
    val context = LocalContext.current
    // Set by the picker. Cancelling the picker delivers null, which the loading effect ignores, so
    // any current bitmap stays.
    var selectedImageUri by remember { mutableStateOf<Uri?>(null) }
    // Null until a decode finishes. It chooses between the picker button and the editor, and it
    // gates the save button and the add button.
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }

    // A snapshot list, so an element is edited by storing a changed copy at its index, which
    // triggers recomposition.
    val overlays = remember { mutableStateListOf<TextOverlay>() }
    // Index into overlays, or -1 for none. Any removal has to reset it, because later entries
    // shift down.
    var selectedOverlayIndex by remember { mutableIntStateOf(-1) }
    var showAddDialog by remember { mutableStateOf(false) }
    // Contents of the add dialog's field. They persist between openings until an overlay is
    // actually added.
    var currentText by remember { mutableStateOf("") }
    // While true, the add button is hidden and the save button is disabled.
    var isSaving by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    // Pixel size of the image box, written by onSizeChanged. It stays Size.Zero until first
    // layout, and processAndSave refuses to run while the width is zero.
    var imageDisplaySize by remember { mutableStateOf(Size.Zero) }
    val density = LocalDensity.current
    // Each overlay's first baseline below the top of its text, in screen pixels, as laid out.
    val baselines = remember { mutableMapOf<Long, Float>() }

    val colors = listOf(Color.White, Color.Black, Color.Red, Color.Yellow, Color.Green, Color.Blue, Color.Magenta, Color.Cyan, Color.Gray)
    val fonts = listOf("Sans" to FontFamily.SansSerif, "Serif" to FontFamily.Serif, "Mono" to FontFamily.Monospace)

    // GetContent opens the system content picker, filtered by the MIME type passed to launch.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        selectedImageUri = uri
    }

    // Keyed on the URI, so picking a new image restarts the effect and cancels a decode still in
    // progress.
    LaunchedEffect(selectedImageUri) {
        selectedImageUri?.let { uri ->
            val loadedBitmap = withContext(Dispatchers.IO) {
                // Opening and decoding run on the IO dispatcher. A stream that cannot be opened
                // gives null here, and so does a failed decode.
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }
            // Takes a mutable ARGB_8888 copy. A null result clears bitmap, which brings the Select
            // Image button back.
            bitmap = loadedBitmap?.copy(Bitmap.Config.ARGB_8888, true)
        }
    }

    // Draws the overlays onto a copy of the bitmap, scaled from the on-screen size to the bitmap size,
    // and saves that copy to the gallery.
    suspend fun processAndSave() {
        // Returns before setting isSaving when there is no image or the image has not been laid
        // out yet.
        val currentBitmap = bitmap ?: return
        if (imageDisplaySize.width <= 0f) return
        isSaving = true
        withContext(Dispatchers.Default) {
            // Drawing happens on a fresh copy, so the displayed bitmap is untouched. ARGB_8888 is
            // used when the bitmap reports no config.
            val workingBitmap = currentBitmap.copy(currentBitmap.config ?: Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(workingBitmap)
            val paint = Paint().apply { isAntiAlias = true }
            // Overlay offsets are stored in on-screen pixels of the image box and are mapped to
            // bitmap pixels here. ContentScale.Fit shows the whole bitmap at one scale, centred in
            // the box, with an empty margin where their shapes differ: a 600 x 1200 bitmap in a
            // 1136 x 1200 box is shown at scale 1 from x = 268.
            val fit = minOf(imageDisplaySize.width / workingBitmap.width, imageDisplaySize.height / workingBitmap.height)
            // For a 1000 x 500 bitmap in a 500 x 1200 box, fit = min(0.5, 2.4) = 0.5, left = 0 and
            // top = (1200 - 250) / 2 = 475.
            val left = (imageDisplaySize.width - workingBitmap.width * fit) / 2
            val top = (imageDisplaySize.height - workingBitmap.height * fit) / 2
            // The text starts inside the overlay's 4 dp padding.
            val padding = with(density) { 4.dp.toPx() }

            overlays.forEach { overlay ->
                paint.color = overlay.color.toArgb()
                // fontSize is in sp, as the overlay shows it, so density and font scale count.
                paint.textSize = with(density) { overlay.fontSize.sp.toPx() } / fit
                // Always bold, matching FontWeight.Bold on screen. Compose families map to
                // platform typefaces, and any other family falls back to sans serif.
                paint.typeface = Typeface.create(
                    when(overlay.fontFamily) {
                        FontFamily.Serif -> Typeface.SERIF
                        FontFamily.Monospace -> Typeface.MONOSPACE
                        else -> Typeface.SANS_SERIF
                    }, Typeface.BOLD
                )
                // drawText takes the baseline as y: the one the overlay's text was laid out with.
                val baseline = overlay.offset.y + padding + baselines.getValue(overlay.id)
                // Continuing the example above with a 10 px padding and a 50 px baseline, offset
                // (40, 600) lands at x = 50 / 0.5 = 100 and y = (660 - 475) / 0.5 = 370. Only the
                // text is drawn; the translucent background, border and shadow appear on screen
                // only.
                canvas.drawText(overlay.text, (overlay.offset.x + padding - left) / fit, (baseline - top) / fit, paint)
            }
            // A null path counts as failure. The millisecond timestamp keeps display names
            // distinct between saves.
            val path = FileUtils.saveBitmapToGallery(context, workingBitmap, "Phoxut_Text_${System.currentTimeMillis()}")
            // Toast and navigation need the main thread. The screen pops back whether or not the
            // save succeeded.
            withContext(Dispatchers.Main) {
                Toast.makeText(context, if (path != null) "Saved" else "Failed to save image", Toast.LENGTH_SHORT).show()
                navController.popBackStack()
            }
        }
        // Reached only after the background work, including the toast and pop, has returned.
        isSaving = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Text Editor", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(
                        onClick = { scope.launch { processAndSave() } },
                        enabled = bitmap != null && !isSaving
                    ) {
                        Icon(Icons.Rounded.Check, contentDescription = "Save")
                    }
                }
            )
        },
        floatingActionButton = {
            if (bitmap != null && !isSaving) {
                FloatingActionButton(onClick = { showAddDialog = true }, containerColor = DeepBlue, contentColor = White) {
                    Icon(Icons.Rounded.TextFields, "Add Text")
                }
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(Color(0xFFF5F5F5))
        ) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                // Without a bitmap, only the picker button is shown.
                if (bitmap == null) {
                    Button(
                        onClick = { launcher.launch("image/*") },
                        colors = ButtonDefaults.buttonColors(containerColor = DeepBlue)
                    ) {
                        Icon(Icons.Rounded.Image, null)
                        Spacer(Modifier.width(8.dp))
                        Text("Select Image")
                    }
                } else {
                    // The box wraps the Image, so the size it records is the Image's own,
                    // letterbox margins included; processAndSave removes those margins. A tap on
                    // the image outside any label clears the selection.
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                            .shadow(4.dp, RoundedCornerShape(8.dp))
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.White)
                            .onSizeChanged { imageDisplaySize = Size(it.width.toFloat(), it.height.toFloat()) }
                            .clickable { selectedOverlayIndex = -1 },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(
                            bitmap = bitmap!!.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth(),
                            contentScale = ContentScale.Fit
                        )

                        overlays.forEachIndexed { index, overlay ->
                            Box(
                                modifier = Modifier
                                    .offset { IntOffset(overlay.offset.x.roundToInt(), overlay.offset.y.roundToInt()) }
                                    // Keyed on the index too: after a deletion shifts this overlay, the
                                    // handler must not keep writing to its old slot.
                                    .pointerInput(overlay.id, index) {
                                        // Starting a drag selects the label. Each delta is added
                                        // to the stored offset.
                                        detectDragGestures(onDragStart = { selectedOverlayIndex = index }) { change, dragAmount ->
                                            change.consume()
                                            // Reads the live element rather than the captured
                                            // overlay. The gesture handler outlives the
                                            // composition that created it, so the captured copy
                                            // would be stale after the first delta.
                                            val old = overlays[index]
                                            overlays[index] = old.copy(offset = old.offset + dragAmount)
                                        }
                                    }
                                    .clickable { selectedOverlayIndex = index }
                                    .border(
                                        if (selectedOverlayIndex == index) 2.dp else 0.dp,
                                        if (selectedOverlayIndex == index) DeepBlue else Color.Transparent,
                                        RoundedCornerShape(4.dp)
                                    )
                                    .background(Color.Black.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                                    .padding(4.dp)
                            ) {
                                // The shadow is visual only and is not reproduced in the saved
                                // image.
                                Text(
                                    text = overlay.text,
                                    color = overlay.color,
                                    fontSize = overlay.fontSize.sp,
                                    fontFamily = overlay.fontFamily,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.shadow(2.dp),
                                    onTextLayout = { baselines[overlay.id] = it.firstBaseline }
                                )
                            }
                        }
                    }
                }
            }

            // The bounds check keeps a stale index from reading past the end of the list.
            if (selectedOverlayIndex != -1 && selectedOverlayIndex < overlays.size) {
                // A snapshot from this composition. Every edit stores a copy and recomposes, so
                // current is refreshed before the next tap.
                val current = overlays[selectedOverlayIndex]
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                    colors = CardDefaults.cardColors(containerColor = White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Each swatch replaces only the colour and keeps the text, font, size
                            // and position.
                            colors.forEach { color ->
                                Box(
                                    modifier = Modifier
                                        .size(32.dp)
                                        .clip(CircleShape)
                                        .background(color)
                                        .border(1.dp, Color.Gray, CircleShape)
                                        .clickable { overlays[selectedOverlayIndex] = current.copy(color = color) }
                                )
                            }
                        }
                        Spacer(Modifier.size(8.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The labels are shown in their own family. processAndSave maps the
                            // chosen family to a platform typeface.
                            fonts.forEach { (name, family) ->
                                TextButton(onClick = { overlays[selectedOverlayIndex] = current.copy(fontFamily = family) }) {
                                    Text(name, fontFamily = family)
                                }
                            }
                        }
                        // Removing a label shifts later labels down one index. Their pointerInput
                        // keys include the index, so their drag handlers restart with the new
                        // slot.
                        TextButton(onClick = {
                            overlays.removeAt(selectedOverlayIndex)
                            selectedOverlayIndex = -1
                        }) {
                            Text("Delete")
                        }
                    }
                }
            }
        }

        if (showAddDialog) {
            AlertDialog(
                onDismissRequest = { showAddDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        if (currentText.isNotBlank()) {
                            // The id comes from the millisecond clock and keys the label's
                            // baseline and gesture handler. Colour, size, font and position take
                            // TextOverlay's defaults. Selecting the new label opens the style card
                            // at once.
                            overlays.add(TextOverlay(id = System.currentTimeMillis(), text = currentText))
                            selectedOverlayIndex = overlays.lastIndex
                            // The field is cleared only when a label is added. Blank text just
                            // closes the dialog and keeps what was typed.
                            currentText = ""
                        }
                        showAddDialog = false
                    }) {
                        Text("Add")
                    }
                },
                title = { Text("Add Text") },
                text = {
                    OutlinedTextField(
                        value = currentText,
                        onValueChange = { currentText = it },
                        singleLine = true
                    )
                }
            )
        }
    }
}
