/*
 * Shows one saved image, decoded from the file path passed in as id, with a back arrow that pops
 * the navigation stack.
 */
package com.example.phoxut.ui.screens

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.navigation.NavHostController

/**
 * Shows the image saved under the path that the save returned.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResultScreen(navController: NavHostController, id: String?) {
    // Decoded once per id and kept across recompositions. A null id and a file that BitmapFactory
    // can't decode both leave bitmap null.
    val bitmap = remember(id) { id?.let { BitmapFactory.decodeFile(it) } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Result") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
            if (bitmap != null) {
                // Fit scales the whole image into the space below the top bar without cropping it.
                Image(bitmap.asImageBitmap(), contentDescription = "Saved image", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            } else {
                // Shown for a null id as well as for an unreadable file.
                Text("The saved image could not be read")
            }
        }
    }
}
