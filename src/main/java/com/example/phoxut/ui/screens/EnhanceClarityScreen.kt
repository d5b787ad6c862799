/*
 * Runs a three-step screen for improving a photo: picking an image, decoding it, then previewing a
 * copy processed by applySmartSharpen at a strength set with a slider, and saving it to the
 * gallery. EnhanceClarityScreen holds all the state and shows EnhanceSelectionView,
 * EnhanceLoadingView or EnhancePreviewView according to an EnhanceState value, passing each view
 * callbacks that move it to another state. A picked or passed-in URI moves it to PROCESSING. A
 * successful decode stores originalBitmap and moves it to PREVIEW, and a failed decode moves it
 * back to SELECTION. A keyed effect derives enhancedBitmap off the main thread whenever
 * originalBitmap or intensity changes. Both bitmaps are recycled when Back returns to selection or
 * the screen leaves composition.
 */
package com.example.phoxut.ui.screens

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.example.phoxut.ui.theme.DeepBlue
import com.example.phoxut.ui.theme.VioletAccent
import com.example.phoxut.ui.theme.White
import com.example.phoxut.utils.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * imageUri, when given, is a URI string; a non-null value starts the screen in PROCESSING and
 * keeps the picker from opening.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EnhanceClarityScreen(
    navController: NavHostController,
    imageUri: String? = null
) {
    val context = LocalContext.current
    // Parsed again only when imageUri changes; a null argument leaves initialUri null, so the
    // screen starts in SELECTION and the picker opens.
    val initialUri = remember(imageUri) { imageUri?.let { Uri.parse(it) } }

    // The chosen image is saveable, so recreating the screen, for example on rotation, decodes it
    // again instead of leaving an empty selection.
    var selectedImageUri by rememberSaveable { mutableStateOf<Uri?>(initialUri) }
    // currentState is not saveable, so after recreation it is worked out again from the restored
    // URI: a chosen image gives PROCESSING and the decode runs again, while no image gives
    // SELECTION.
    var currentState by remember { 
        mutableStateOf(if (selectedImageUri != null) EnhanceState.PROCESSING else EnhanceState.SELECTION) 
    }
    // Both bitmaps exist only in memory and belong to this screen; the views receive them but
    // never recycle or replace them.
    var originalBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var enhancedBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // Slider value in 0..1, starting at 0.5; Back does not reset it, so the next image is
    // processed at the last value set.
    var intensity by remember { mutableFloatStateOf(0.5f) }
    var showOriginal by remember { mutableStateOf(false) }
    // Set when the processing effect starts and cleared when a result is published; while it is
    // set, the preview shows a spinner over the image.
    var isProcessingIntensity by remember { mutableStateOf(false) }
    // Saveable, so a recreated screen that still has no image does not open the picker a second
    // time.
    var hasAttemptedPicker by rememberSaveable { mutableStateOf(false) }

    // GetContent gives null when the user cancels, and that case changes nothing, so the screen
    // stays in its current state, usually SELECTION.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            selectedImageUri = uri
            currentState = EnhanceState.PROCESSING
        }
    }

    // If no image was passed in, open the picker once
    LaunchedEffect(Unit) {
        // The flag is set in the same run as the launch, so the picker opens at most once per
        // saved state, even though LaunchedEffect(Unit) runs again after recreation.
        if (selectedImageUri == null && !hasAttemptedPicker) {
            launcher.launch("image/*")
            hasAttemptedPicker = true
            // If they cancel, they stay on SELECTION state
        }
    }

    // Processing logic - depends on both originalBitmap and intensity
    LaunchedEffect(originalBitmap, intensity) {
        // Every change of either key cancels the running coroutine and starts a new one. A null
        // originalBitmap, as after Back, ends the run at once.
        val bmp = originalBitmap ?: return@LaunchedEffect
        isProcessingIntensity = true
        
        // Debounce while dragging intensity
        delay(300)
        
        // A newer key change cancels this coroutine during the delay, so only a value held for 300
        // ms reaches the sharpening. For example, steps from 0.5 to 0.6 to 0.8, each under 300 ms
        // apart, process only 0.8.
        withContext(Dispatchers.Default) {
            // Reads the state again instead of using bmp, so a bitmap cleared during the delay is
            // not processed.
            val latest = originalBitmap ?: return@withContext
            // At or below 0.01 the result is the original bitmap object itself, not a copy. In
            // that case enhancedBitmap and originalBitmap refer to the same bitmap. Back and
            // leaving recycle the original under its lock, which the sharpening reads it under; once
            // it is recycled there is nothing to publish.
            val result = if (intensity > 0.01f) latest.applySmartSharpen(intensity) ?: return@withContext else bmp
            // The result and the cleared busy flag are written together on the main thread, so the
            // preview sees both in the same step.
            withContext(Dispatchers.Main) {
                enhancedBitmap = result
                isProcessingIntensity = false
            }
        }
    }

    // Runs once, when the screen leaves composition. Nulling each field after recycling it means
    // no later read through these fields returns a recycled bitmap.
    DisposableEffect(Unit) {
        onDispose {
            originalBitmap?.let { synchronized(it) { it.recycle() } }
            originalBitmap = null
            enhancedBitmap?.recycle()
            enhancedBitmap = null
        }
    }

    // The title text follows currentState, one title for each of the three states.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    val title = when (currentState) {
                        EnhanceState.SELECTION -> "Select Portrait"
                        EnhanceState.PROCESSING -> "Enhancing Clarity..."
                        EnhanceState.PREVIEW -> "Preview & Enhance"
                    }
                    Text(title, fontWeight = FontWeight.Bold)
                },
                navigationIcon = {
                    IconButton(onClick = { 
                        if (currentState == EnhanceState.PREVIEW) {
                            // Back in PREVIEW stays on the screen and returns to SELECTION.
                            // Clearing originalBitmap restarts the processing effect, which then
                            // stops at once. selectedImageUri keeps its value until a new pick
                            // replaces it.
                            originalBitmap?.let { synchronized(it) { it.recycle() } }
                            originalBitmap = null
                            enhancedBitmap?.recycle()
                            enhancedBitmap = null
                            currentState = EnhanceState.SELECTION
                        } else {
                            // In SELECTION or PROCESSING, Back leaves the screen, and the
                            // DisposableEffect then recycles anything already decoded.
                            navController.popBackStack()
                        }
                    }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Only one of the three views is in composition at a time. Leaving PROCESSING cancels
            // that view's decode effect, and leaving PREVIEW drops its rotation.
            when(currentState) {
                EnhanceState.SELECTION -> {
                    EnhanceSelectionView(
                        onSelect = { launcher.launch("image/*") }
                    )
                }
                EnhanceState.PROCESSING -> {
                    // onLoaded gives this screen ownership of the decoded bitmap.
                    EnhanceLoadingView(
                        uri = selectedImageUri,
                        onLoaded = { bmp ->
                            originalBitmap = bmp
                            currentState = EnhanceState.PREVIEW
                        },
                        onFailed = { currentState = EnhanceState.SELECTION }
                    )
                }
                EnhanceState.PREVIEW -> {
                    EnhancePreviewView(
                        originalBitmap = originalBitmap,
                        enhancedBitmap = enhancedBitmap,
                        intensity = intensity,
                        showOriginal = showOriginal,
                        isProcessing = isProcessingIntensity,
                        uri = selectedImageUri,
                        onIntensityChange = { intensity = it },
                        onCompareToggle = { showOriginal = it }
                    )
                }
            }
        }
    }
}

/**
 * A placeholder with a single button. onSelect opens the picker again, which is how the user
 * leaves SELECTION after cancelling or after a failed decode.
 */
@Composable
fun EnhanceSelectionView(onSelect: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().height(300.dp).clip(RoundedCornerShape(16.dp)).background(Color.LightGray),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.AutoFixHigh, null, modifier = Modifier.size(64.dp), tint = Color.Gray)
        }
        Spacer(modifier = Modifier.height(32.dp))
        Button(
            onClick = onSelect,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            colors = ButtonDefaults.buttonColors(containerColor = VioletAccent),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text("SELECT PORTRAIT", fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        }
    }
}

/**
 * Decodes uri off the main thread and reports through exactly one of onLoaded or onFailed, with a
 * spinner shown until then.
 */
@Composable
fun EnhanceLoadingView(
    uri: Uri?,
    onLoaded: (Bitmap) -> Unit,
    onFailed: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on uri, so a new URI starts a new decode. A null uri leaves the spinner up and calls
    // neither callback.
    LaunchedEffect(uri) {
        val currentUri = uri ?: return@LaunchedEffect
        val decoded = withContext(Dispatchers.IO) {
            decodeBitmap(context, currentUri)
        }
        // A failed decode returns null: the user is told and goes back to choosing an image.
        if (decoded != null) onLoaded(decoded) else {
            Toast.makeText(context, "Failed to load image", Toast.LENGTH_SHORT).show()
            onFailed()
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        CircularProgressIndicator(color = VioletAccent)
        Spacer(modifier = Modifier.height(16.dp))
        Text("AI is preparing your photo...")
    }
}

/**
 * Shows the current image with compare and rotate controls, the intensity slider and the save
 * button. It holds only the display rotation itself. All image state comes from the caller, and
 * changes go back through onIntensityChange and onCompareToggle.
 */
@Composable
fun EnhancePreviewView(
    originalBitmap: Bitmap?,
    enhancedBitmap: Bitmap?,
    intensity: Float,
    showOriginal: Boolean,
    isProcessing: Boolean,
    uri: Uri? = null,
    onIntensityChange: (Float) -> Unit,
    onCompareToggle: (Boolean) -> Unit
) {
    // Rotation in degrees, always 0, 90, 180 or 270: for example, 270 plus 90 is 360, which % 360
    // brings back to 0. It is remembered only while this view is composed, so returning to
    // selection resets it to 0.
    var rotation by remember { mutableFloatStateOf(0f) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Image Area
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(24.dp))
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // Falls back to the original while no enhanced result exists yet, so an image appears
            // as soon as decoding finishes.
            val bmpToShow = if (showOriginal || enhancedBitmap == null) originalBitmap else enhancedBitmap
            
            if (bmpToShow != null) {
                // The save below turns the picture by the same rotation, so the file is saved as shown.
                Image(
                    bitmap = bmpToShow.asImageBitmap(),
                    contentDescription = "Preview",
                    modifier = Modifier.fillMaxSize().rotate(rotation),
                    contentScale = ContentScale.Fit
                )
            }
            
            // The spinner is hidden while comparing, because the original shown then does not wait
            // on any processing.
            if (isProcessing && !showOriginal) {
                CircularProgressIndicator(modifier = Modifier.size(48.dp), color = White)
            }
            
            // Compare and Rotate buttons
            Row(
                modifier = Modifier.align(Alignment.TopEnd).padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Compare Button
                Surface(
                    modifier = Modifier
                        .size(44.dp)
                        .pointerInput(Unit) {
                            // Hold to compare: a press shows the original, and tryAwaitRelease
                            // returns on release or on cancellation, so the enhanced image comes
                            // back in both cases.
                            detectTapGestures(
                                onPress = {
                                    onCompareToggle(true)
                                    tryAwaitRelease()
                                    onCompareToggle(false)
                                }
                            )
                        },
                    shape = CircleShape,
                    color = Color.Black.copy(alpha = 0.5f)
                ) {
                    Icon(
                        Icons.Default.Visibility, 
                        contentDescription = "Compare", 
                        modifier = Modifier.padding(10.dp), 
                        tint = White
                    )
                }
                
                // Rotate Button
                IconButton(
                    onClick = { rotation = (rotation + 90f) % 360f },
                    modifier = Modifier.size(44.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape)
                ) {
                    Icon(Icons.Default.RotateRight, contentDescription = "Rotate", tint = White)
                }
            }
            
            // The label appears only while the compare button is held down.
            if (showOriginal) {
                Surface(
                    modifier = Modifier.align(Alignment.TopCenter).padding(top=16.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = Color.Black.copy(alpha = 0.7f)
                ) {
                    Text(
                        "ORIGINAL", 
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), 
                        color = White, 
                        fontWeight = FontWeight.ExtraBold, 
                        fontSize = 10.sp
                    )
                }
            }
        }
        
        Spacer(modifier = Modifier.height(24.dp))
        
        Text(
            text = "ENHANCEMENT INTENSITY", 
            style = MaterialTheme.typography.labelMedium, 
            fontWeight = FontWeight.Bold, 
            modifier = Modifier.align(Alignment.Start)
        )
        
        // onValueChange fires at every drag step, and each new value restarts the parent's
        // debounced processing.
        Slider(
            value = intensity, 
            onValueChange = onIntensityChange, 
            valueRange = 0f..1f,
            colors = SliderDefaults.colors(
                thumbColor = DeepBlue,
                activeTrackColor = DeepBlue
            )
        )
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // Tapping before the first result exists does nothing, because enhancedBitmap stays null
        // until processing publishes one.
        Button(
            onClick = { 
                if (enhancedBitmap != null) {
                    // While a new intensity is still being processed, enhancedBitmap holds the
                    // previous result, and that is what gets saved. The save call runs on the main
                    // thread. The file name is made unique by the current time in milliseconds. The
                    // picture is turned clockwise by rotation, as the preview shows it.
                    val turned = Matrix().apply { setRotate(rotation) }
                    // Width and height swap at 90 and 270 degrees: for example, a 4000 by 3000
                    // image is saved as 3000 by 4000. The filter flag smooths the resampled
                    // pixels.
                    val toSave = Bitmap.createBitmap(enhancedBitmap, 0, 0, enhancedBitmap.width, enhancedBitmap.height, turned, true)
                    // A null path is the only failure signal checked here; it leads to the failure
                    // toast.
                    val path = FileUtils.saveBitmapToGallery(context, toSave, "Phoxut_Enhanced_${System.currentTimeMillis()}")
                    if (path != null) {
                        Toast.makeText(context, "Saved to Gallery!", Toast.LENGTH_SHORT).show()
                        // Receives the original URI, which is null when the screen was opened
                        // without one, and the new file path. The coroutine runs on this view's
                        // scope, so it is tied to the view staying in composition.
                        scope.launch(Dispatchers.IO) {
                            HideImageActivity.handlePostEditingSave(
                                context = context,
                                originalUri = uri,
                                newFilePath = path
                            )
                        }
                    } else {
                        Toast.makeText(context, "Failed to save image", Toast.LENGTH_SHORT).show()
                    }
                } 
            },
            modifier = Modifier.fillMaxWidth().height(60.dp),
            colors = ButtonDefaults.buttonColors(containerColor = DeepBlue),
            shape = RoundedCornerShape(16.dp)
        ) {
            Text("SAVE TO GALLERY", fontWeight = FontWeight.Bold, fontSize = 16.sp, letterSpacing = 1.sp)
        }
        
        Spacer(modifier = Modifier.height(16.dp))
    }
}
