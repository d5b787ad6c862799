/*
 * Screen for batch processing. The user picks several images in the system picker, their URIs go
 * to the view model's startBatch, and progress is drawn by the batch manager's own composable. The
 * view model is built from the application's batchProcessingManager, so this screen drives and
 * shows that shared manager.
 */
package com.example.phoxut.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.example.phoxut.PhoxutApp
import com.example.phoxut.ui.theme.DeepBlue
import com.example.phoxut.ui.viewmodels.BatchViewModel
import com.example.phoxut.ui.viewmodels.BatchViewModel_Factory

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BatchProcessScreen(navController: NavHostController) {
    // This cast assumes the application class is PhoxutApp; any other class throws
    // ClassCastException here.
    val app = LocalContext.current.applicationContext as PhoxutApp
    // No Hilt processor runs: the committed factory builds the view model on the app's one manager.
    val viewModel: BatchViewModel = viewModel(factory = viewModelFactory {
        // The factory's create returns a provider, and get builds the view model from it. The
        // initializer runs only when this owner has no BatchViewModel yet, so recompositions reuse
        // the same one.
        initializer { BatchViewModel_Factory.create(app.batchProcessingManager).get() }
    })
    // A cancelled pick yields an empty list, which is skipped so no empty batch is started.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) viewModel.startBatch(uris)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Batch Processing") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            Button(
                onClick = { launcher.launch("image/*") },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = DeepBlue)
            ) {
                Text("Select Images")
            }
            // The progress UI is the manager's own composable, reached through the view model, so
            // it shows whatever batch that manager is running.
            viewModel.batchManager.BatchProgressView()
        }
    }
}
