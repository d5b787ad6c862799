/*
 * Builds a collage editor screen. The user picks images with the system content picker, each
 * picked URI is decoded once into a shared bitmap cache, and chip rows, sliders and a caption
 * field keep the collage options in remembered state. The top-bar check button and the bottom
 * button both pass that state to performMerge, which renders the collage from cached bitmaps off
 * the main thread, saves it to the gallery and navigates to a result route carrying the saved id.
 * The isProcessing flag is shared by both buttons and disables them while a merge runs. The photo
 * grid reads the cache to show either a thumbnail or a spinner for each URI.
 */
package com.example.phoxut.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.FilterFrames
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The opt-in is needed for TopAppBar. All screen state is held in remember blocks and passed as
 * state holders, not values, so performMerge reads whatever the controls hold at the moment it
 * runs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MergePhotosScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The order of this list is the order the bitmaps are handed to the collage engine. addAll
    // does not deduplicate, so picking the same image twice adds the URI twice; both entries then
    // share one cache entry.
    val imageUris = remember { mutableStateListOf<Uri>() }
    // Keyed by URI, so duplicate entries are decoded only once. Entries stay here when a photo is
    // removed from imageUris, so adding the same URI again shows its thumbnail without decoding it
    // again.
    val bitmapCache = remember { mutableStateMapOf<Uri, Bitmap>() }

    // True from the moment a merge starts until its finally block, and read by both merge buttons'
    // enabled flags and by the bottom button's spinner.
    val isProcessing = remember { mutableStateOf(false) }
    val selectedLayout = remember { mutableStateOf(MergeLayout.GRID) }
    val selectedFrame = remember { mutableStateOf(FrameStyle.MODERN) }
    val selectedRatio = remember { mutableStateOf(CollageAspectRatio.SQUARE) }
    val selectedBg = remember { mutableStateOf(BackgroundStyle.SOLID) }
    val selectedBorderColor = remember { mutableStateOf(Color.White) }
    val selectedFrameColor = remember { mutableStateOf(DeepBlue) }
    // The defaults of 20 and 30 sit inside the 0..100 range of the two sliders below.
    val paddingValue = remember { mutableFloatStateOf(20f) }
    val cornerRadiusValue = remember { mutableFloatStateOf(30f) }
    val captionText = remember { mutableStateOf("") }

    val scrollState = rememberScrollState()

    // If the picker is cancelled it returns an empty list, so addAll changes nothing and the
    // decode effect is not restarted. Picked URIs are appended after any existing ones.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris -> imageUris.addAll(uris) }

    // Decode every newly selected image once and keep it in the cache
    LaunchedEffect(imageUris.toList()) {
        // The effect key is a fresh copy of the list, so any add or remove produces an unequal
        // key. That cancels a decode in progress and starts this loop again over every URI, and
        // the containsKey check below skips the URIs already decoded.
        imageUris.forEach { uri ->
            if (!bitmapCache.containsKey(uri)) {
                // Decoding runs on the IO dispatcher, at most 1024 px on the longer side. A URI that
                // can't be opened or read gives null.
                val bitmap = withContext(Dispatchers.IO) { loadBitmap(context, uri) }
                // A failed decode leaves no cache entry. Its grid cell then keeps showing a
                // spinner, performMerge leaves it out, and decoding is tried again the next time
                // the list changes.
                if (bitmap != null) bitmapCache[uri] = bitmap
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Merge Photos", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // A null content description leaves the icon without a spoken label.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                    }
                },
                actions = {
                    if (imageUris.isNotEmpty()) {
                        // Shown only when at least one URI is selected. It starts the same merge
                        // as the bottom button, so the two share isProcessing to prevent two
                        // merges running at once.
                        IconButton(
                            onClick = {
                                scope.launch {
                                    // The coroutine runs in the screen's composition scope.
                                    // performMerge itself moves the heavy work off the main
                                    // thread.
                                    performMerge(imageUris, isProcessing, context, bitmapCache, selectedLayout, selectedFrame, selectedRatio, selectedBorderColor, selectedFrameColor, selectedBg, paddingValue, cornerRadiusValue, captionText, navController)
                                }
                            },
                            enabled = !isProcessing.value
                        ) { Icon(Icons.Default.Check, null) }
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier
            .padding(padding)
            .fillMaxSize()
            .background(Color(0xFFF8F9FF))
            .verticalScroll(scrollState)) {

            // With no photos the screen shows only an empty-state prompt. The options card and the
            // merge button appear once the first URI is added.
            if (imageUris.isEmpty()) {
                Box(modifier = Modifier
                    .height(400.dp)
                    .fillMaxWidth(),
                    contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Collections, null, modifier = Modifier.size(80.dp), tint = Color.LightGray)
                        Spacer(Modifier.height(16.dp))
                        Text("Add photos to create a pro collage", color = Color.Gray)
                        // Opens the same multi-image picker as the add tile at the end of the
                        // grid.
                        Button(
                            onClick = { launcher.launch("image/*") },
                            modifier = Modifier.padding(top = 24.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = DeepBlue)
                        ) {
                            Icon(Icons.Default.Add, null)
                            Text("Select Images")
                        }
                    }
                }
            } else {
                Card(
                    modifier = Modifier.padding(16.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                ) {
                    Column {
                        Text("COLLAGE LAYOUT", modifier = Modifier.padding(16.dp, 16.dp, 16.dp, 8.dp), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Black, color = DeepBlue)
                        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Chips follow the enum's declaration order and are labelled with the
                            // raw constant name. Tapping a chip writes the constant into
                            // selectedLayout, which recomposes the row with the new highlight.
                            items(MergeLayout.entries) { layout ->
                                LayoutChip(label = layout.name, isSelected = selectedLayout.value == layout, onClick = { selectedLayout.value = layout })
                            }
                        }

                        HorizontalDivider(modifier = Modifier.padding(16.dp), color = Color.LightGray.copy(alpha = 0.5f))

                        Text("ASPECT RATIO", modifier = Modifier.padding(16.dp, 0.dp, 16.dp, 8.dp), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Black, color = DeepBlue)
                        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // This row uses displayName instead of the constant name.
                            items(CollageAspectRatio.entries) { ratio ->
                                LayoutChip(label = ratio.displayName, isSelected = selectedRatio.value == ratio, onClick = { selectedRatio.value = ratio })
                            }
                        }

                        HorizontalDivider(modifier = Modifier.padding(16.dp), color = Color.LightGray.copy(alpha = 0.5f))

                        Text("BACKGROUND STYLE", modifier = Modifier.padding(16.dp, 0.dp, 16.dp, 8.dp), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Black, color = DeepBlue)
                        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Background chips also show the raw constant name.
                            items(BackgroundStyle.entries) { bg ->
                                LayoutChip(label = bg.name, isSelected = selectedBg.value == bg, onClick = { selectedBg.value = bg })
                            }
                        }

                        HorizontalDivider(modifier = Modifier.padding(16.dp), color = Color.LightGray.copy(alpha = 0.5f))

                        Text("FRAME DESIGN", modifier = Modifier.padding(16.dp, 0.dp, 16.dp, 8.dp), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Black, color = DeepBlue)
                        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Each frame is shown as a small preview drawn by FrameStyleItem, not
                            // as a text chip.
                            items(FrameStyle.entries) { frame ->
                                FrameStyleItem(style = frame, isSelected = selectedFrame.value == frame, onClick = { selectedFrame.value = frame })
                            }
                        }

                        HorizontalDivider(modifier = Modifier.padding(16.dp), color = Color.LightGray.copy(alpha = 0.5f))

                        Text("BORDER & SHADOW COLOR", modifier = Modifier.padding(16.dp, 0.dp, 16.dp, 8.dp), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Black, color = DeepBlue)
                        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Picking a swatch sets both the frame color and the border color, so
                            // they always match after the first tap. Until then they start out
                            // different: white border, DeepBlue frame.
                            val colors = listOf(Color.White, DeepBlue, Color.Black, Color.Red, Color.Green, Color.Cyan, Color(0xFFFFD700), VioletAccent)
                            // Color compares by value, so the swatch equal to the current frame
                            // color is highlighted, including DeepBlue at first launch.
                            items(colors) { color ->
                                ColorCircle(color = color, isSelected = selectedFrameColor.value == color, onClick = { selectedFrameColor.value = color; selectedBorderColor.value = color })
                            }
                        }

                        HorizontalDivider(modifier = Modifier.padding(16.dp), color = Color.LightGray.copy(alpha = 0.5f))

                        Column(modifier = Modifier.padding(16.dp)) {
                            // toInt truncates, so a slider value of 20.7 is shown as 20 while 20.7
                            // is what reaches the collage engine.
                            Text(text = "PADDING: ${paddingValue.floatValue.toInt()}", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black, color = DeepBlue)
                            // The slider has no steps, so it produces fractional values anywhere
                            // in 0..100.
                            Slider(value = paddingValue.floatValue, onValueChange = { paddingValue.floatValue = it }, valueRange = 0f..100f, colors = SliderDefaults.colors(thumbColor = DeepBlue, activeTrackColor = DeepBlue))
                            Spacer(Modifier.height(8.dp))
                            Text(text = "CORNER RADIUS: ${cornerRadiusValue.floatValue.toInt()}", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black, color = DeepBlue)
                            Slider(value = cornerRadiusValue.floatValue, onValueChange = { cornerRadiusValue.floatValue = it }, valueRange = 0f..100f, colors = SliderDefaults.colors(thumbColor = DeepBlue, activeTrackColor = DeepBlue))

                            HorizontalDivider(modifier = Modifier.padding(16.dp), color = Color.LightGray.copy(alpha = 0.5f))
                            // An empty caption reaches the engine as an empty string. singleLine
                            // stops the user from typing line breaks into it.
                            OutlinedTextField(
                                value = captionText.value,
                                onValueChange = { captionText.value = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp),
                                label = { Text("Add a caption...") },
                                shape = RoundedCornerShape(12.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = DeepBlue,
                                    cursorColor = DeepBlue
                                ),
                                singleLine = true
                            )
                        }
                    }
                }

                // The count includes duplicates and URIs whose bitmap is still decoding or failed
                // to decode.
                Text(text = "PHOTOS (${imageUris.size})", modifier = Modifier.padding(horizontal = 24.dp), fontWeight = FontWeight.Black, style = MaterialTheme.typography.labelLarge, color = Color.Gray)

                // A lazy grid placed inside a vertically scrolling Column gets an unbounded height
                // and throws unless it is given a bounded height. The 1000 dp cap provides that
                // bound, and the grid scrolls on its own beyond it.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .heightIn(max = 1000.dp)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Cells are addressed by index because the list can hold the same URI more
                    // than once.
                    items(imageUris.size) { index ->
                        val uri = imageUris[index]
                        Box(modifier = Modifier
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .border(1.dp, Color.LightGray, RoundedCornerShape(12.dp))) {
                            // A snapshot-state map read, so the cell recomposes from a spinner to
                            // a thumbnail as soon as the decode effect stores the bitmap.
                            if (bitmapCache.containsKey(uri)) {
                                // The non-null assertion relies on the containsKey check made in
                                // the same composition pass.
                                Image(bitmap = bitmapCache[uri]!!.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            } else {
                                CircularProgressIndicator(modifier = Modifier
                                    .align(Alignment.Center)
                                    .size(20.dp))
                            }
                            // remove deletes the first entry equal to this URI, so with duplicates
                            // the first copy goes even if a later cell was tapped. The list change
                            // then restarts the decode effect.
                            IconButton(
                                onClick = { imageUris.remove(uri) },
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .size(24.dp)
                                    .padding(4.dp)
                                    .background(Color.Black.copy(alpha = 0.4f), CircleShape)
                            ) { Icon(Icons.Default.Close, null, tint = Color.White, modifier = Modifier.size(14.dp)) }
                        }
                    }
                    // A trailing add tile that always sits in the cell after the last photo.
                    item {
                        Box(
                            modifier = Modifier
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color.LightGray.copy(alpha = 0.2f))
                                .clickable { launcher.launch("image/*") },
                            contentAlignment = Alignment.Center
                        ) { Icon(Icons.Default.Add, null, tint = DeepBlue) }
                    }
                }

                // Shares its onClick with the top-bar check button, and is disabled the same way
                // through isProcessing.
                Button(
                    onClick = {
                        scope.launch {
                            performMerge(imageUris, isProcessing, context, bitmapCache, selectedLayout, selectedFrame, selectedRatio, selectedBorderColor, selectedFrameColor, selectedBg, paddingValue, cornerRadiusValue, captionText, navController)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp)
                        .height(64.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = DeepBlue),
                    enabled = !isProcessing.value
                ) {
                    // The spinner replaces the label for the whole time isProcessing is true.
                    if (isProcessing.value) {
                        CircularProgressIndicator(color = White, modifier = Modifier.size(24.dp))
                    } else {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.AutoAwesome, null)
                            Spacer(Modifier.width(12.dp))
                            Text("Create Professional Collage", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders and saves a collage from the current options. It reads the bitmaps from the cache in
 * imageUris order and calls CollageEngine.createCollage on the Default dispatcher. It then saves
 * the result through FileUtils.saveBitmapToGallery and shows a toast and navigates on the main
 * thread. Any exception becomes an error toast, and isProcessing is cleared in finally however the
 * work ends.
 */
suspend fun performMerge(
    imageUris: SnapshotStateList<Uri>,
    isProcessing: MutableState<Boolean>,
    context: Context,
    bitmapCache: SnapshotStateMap<Uri, Bitmap>,
    selectedLayout: MutableState<MergeLayout>,
    selectedFrame: MutableState<FrameStyle>,
    selectedRatio: MutableState<CollageAspectRatio>,
    selectedBorderColor: MutableState<Color>,
    selectedFrameColor: MutableState<Color>,
    selectedBg: MutableState<BackgroundStyle>,
    paddingValue: MutableFloatState,
    cornerRadiusValue: MutableFloatState,
    captionText: MutableState<String>,
    controller: NavHostController
) {
    // With no URIs nothing happens and isProcessing is never set.
    if (imageUris.isEmpty()) return
    // Set on the caller's thread before any dispatcher switch, so both buttons become disabled on
    // the next recomposition.
    isProcessing.value = true
    withContext(Dispatchers.Default) {
        try {
            // mapNotNull drops URIs whose decode has not finished or failed, keeping the order of
            // the rest. With three URIs and one still decoding, the collage is built from two
            // bitmaps.
            val bitmaps = imageUris.mapNotNull { bitmapCache[it] }
            // If no bitmap is ready at all, the function ends silently with no toast, and finally
            // only clears the flag.
            if (bitmaps.isNotEmpty()) {
                val result = CollageEngine.createCollage(
                    bitmaps,
                    selectedLayout.value,
                    selectedFrame.value,
                    selectedRatio.value,
                    selectedBorderColor.value,
                    selectedFrameColor.value,
                    selectedBg.value,
                    paddingValue.floatValue,
                    cornerRadiusValue.floatValue,
                    captionText.value
                )
                // The name carries the current epoch milliseconds, so two saves made in different
                // milliseconds get different names. A null id is treated as a failed save.
                val id = FileUtils.saveBitmapToGallery(context, result, "advanced_collage_${System.currentTimeMillis()}")
                // Toasts and navigation run on the main thread, so the result is handed back
                // there.
                withContext(Dispatchers.Main) {
                    if (id != null) {
                        Toast.makeText(context, "Collage saved", Toast.LENGTH_SHORT).show()
                        // Uri.encode percent-encodes characters such as '/' so the whole id stays
                        // one segment of the "result/{id}" route.
                        controller.navigate("result/${Uri.encode(id)}")
                    } else Toast.makeText(context, "Failed to save image", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Any Exception from decoding, rendering or saving becomes a short toast carrying its
            // message, which can be null.
            withContext(Dispatchers.Main) { Toast.makeText(context, "Collage Error: ${e.message}", Toast.LENGTH_SHORT).show() }
        } finally { isProcessing.value = false }
    }
}

/**
 * A selectable pill shared by the layout, ratio and background rows. Selection only changes its
 * colors; the caller owns the selected state and passes it in with isSelected.
 */
@Composable
fun LayoutChip(label: String, isSelected: Boolean, onClick: () -> Unit) {
    // The Surface overload that takes onClick makes the whole pill clickable.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        color = if (isSelected) DeepBlue else Color.White,
        border = BorderStroke(1.dp, if (isSelected) DeepBlue else Color.LightGray),
        modifier = Modifier.height(40.dp)
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.padding(horizontal = 16.dp)) {
            Text(text = label, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = if (isSelected) White else Color.DarkGray)
        }
    }
}

/**
 * A tappable thumbnail that sketches a frame style with plain boxes and icons, with its
 * displayName underneath. It draws an approximate preview, not the real frame rendering.
 */
@Composable
fun FrameStyleItem(style: FrameStyle, isSelected: Boolean, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.clickable { onClick() }) {
        Box(modifier = Modifier
            .size(60.dp, 80.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(if (isSelected) 2.dp else 1.dp, if (isSelected) VioletAccent else Color.LightGray, RoundedCornerShape(8.dp))
            .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            // Each FrameStyle constant needs its own branch here, so a new constant must get a
            // preview drawn.
            when (style) {
                FrameStyle.NONE -> { Icon(Icons.Default.Block, null, tint = Color.LightGray) }
                // The weighted grey box fills the height left over after the 8 dp spacer, which
                // leaves a thicker bottom margin.
                FrameStyle.POLAROID -> { Column(modifier = Modifier.fillMaxSize()) { Box(modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(Color.LightGray)); Spacer(Modifier.height(8.dp)) } }
                FrameStyle.CLASSIC -> { Box(modifier = Modifier
                    .fillMaxSize()
                    .border(4.dp, Color.Gray)) }
                FrameStyle.STAMP -> { Box(modifier = Modifier
                    .fillMaxSize()
                    .border(2.dp, Color.Gray, RoundedCornerShape(2.dp))
                    .padding(2.dp)) { Icon(Icons.Default.FilterFrames, null, modifier = Modifier.size(16.dp), tint = Color.Gray) } }
                FrameStyle.MODERN -> { Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Color.LightGray, RoundedCornerShape(12.dp))) }
                FrameStyle.SHADOW -> { Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White, RoundedCornerShape(4.dp))
                    .border(1.dp, Color.LightGray)) }
            }
        }
        Text(style.displayName, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp), fontWeight = FontWeight.Medium)
    }
}

/**
 * A 32 dp color swatch. Clipping comes before the background so the fill is circular. The border
 * is thicker and violet when isSelected, and the caller decides which swatch that is.
 */
@Composable
fun ColorCircle(color: Color, isSelected: Boolean, onClick: () -> Unit) {
    Box(modifier = Modifier
        .size(32.dp)
        .clip(CircleShape)
        .background(color)
        .border(if (isSelected) 2.dp else 1.dp, if (isSelected) VioletAccent else Color.LightGray, CircleShape)
        .clickable { onClick() }
    )
}
