/*
 * Shows a picture, whose file path arrives in the launching intent, laid onto a surface that
 * ARCore detects through the camera. The file is decoded once at creation, and the Compose tree
 * then waits for camera permission before it builds the AR screen. The AR screen keeps the ARCore
 * session in Compose state. The session is created by a resume observer after an install check,
 * and that same state decides whether the camera view or a waiting message is shown. A denied
 * permission, or any exception during the install check or session creation, shows a toast and
 * closes the activity.
 */
package com.example.phoxut.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.example.phoxut.ui.components.ARView
import com.example.phoxut.ui.components.renderOnPlane
import com.example.phoxut.ui.theme.PhoxutTheme
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Config
import com.google.ar.core.Plane
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ARPreviewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imagePath = intent.getStringExtra("image_path")

        // Decoding happens once, before composition. If the path is null or decoding fails, the
        // Scaffold body stays empty and no permission request is made.
        val processedBitmap = imagePath?.let { path ->
            BitmapFactory.decodeFile(path)
        }

        setContent {
            PhoxutTheme {
                Scaffold(modifier = Modifier.fillMaxSize()) { _ ->
                    processedBitmap?.let { ARPreviewContainer(it) }
                }
            }
        }
    }

    @Composable
    fun ARPreviewContainer(processedBitmap: Bitmap) {
        // remember keeps this first check across recompositions, so later changes come only from
        // the launcher callback.
        val cameraPermissionGranted = remember {
            mutableStateOf(
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            )
        }
        
        val permissionLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            cameraPermissionGranted.value = isGranted
            if (!isGranted) {
                Toast.makeText(
                    this@ARPreviewActivity,
                    "Camera permission is required for AR",
                    Toast.LENGTH_LONG
                ).show()
                // Because denial ends the activity, the spinner below is only seen while the
                // permission request is still pending.
                finish()
            }
        }

        // Keyed on Unit, the request runs once when this composable first enters composition, not
        // on each recomposition.
        LaunchedEffect(Unit) {
            if (!cameraPermissionGranted.value) {
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }

        if (cameraPermissionGranted.value) {
            ARPreviewScreen(processedBitmap = processedBitmap)
        } else {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }

    @Composable
    fun ARPreviewScreen(processedBitmap: Bitmap) {
        var session by remember { mutableStateOf<Session?>(null) }
        // This starts false, so the first requestInstall call passes true and may prompt the user.
        // After INSTALL_REQUESTED, the next resume passes false instead.
        var userRequestedInstall by remember { mutableStateOf(false) }

        // The install check and session creation run on each resume until a session exists, so
        // they run again when the user comes back from the install that ARCore requested.
        DisposableEffect(Unit) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) try {
                    // The null check stops a resume from building a second session once one
                    // exists.
                    if (session == null) {
                        when (
                            ArCoreApk.getInstance()
                                .requestInstall(this@ARPreviewActivity, !userRequestedInstall)
                        ) {
                            // The install flow leaves the activity, so the next ON_RESUME repeats
                            // this check with the flag flipped.
                            ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                                userRequestedInstall = true
                            }
                            ArCoreApk.InstallStatus.INSTALLED -> {
                                // Setting this state recomposes the screen, which swaps the
                                // waiting text for the AR view.
                                session = Session(this@ARPreviewActivity)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from the install check or the Session constructor lands here
                    // and ends the activity.
                    Toast.makeText(
                        this@ARPreviewActivity,
                        "ARCore not supported: ${e.message}",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }
            }
            lifecycle.addObserver(observer)

            onDispose {
                lifecycle.removeObserver(observer)
                // The observer is removed along with closing the session, so later resumes no
                // longer run the install and creation code.
                session?.close()
            }
        }

        session?.let { sessionInstance ->
            LaunchedEffect(sessionInstance) {
                // Keyed on the session, configuration with a default Config runs once for each
                // session instance.
                sessionInstance.configure(Config(sessionInstance))
            }

            // Only planes updated in the current frame are considered, so a frame with no plane
            // changes draws nothing. The chosen plane must also be in the TRACKING state.
            ARView(
                modifier = Modifier.fillMaxSize(),
                session = sessionInstance,
                updateFrame = { frame ->
                    // Take the first updated plane
                    val plane = frame.getUpdatedTrackables(Plane::class.java)
                        .firstOrNull()

                    if (plane != null && plane.trackingState == TrackingState.TRACKING) {
                        // Render our processed 2D image on surface
                        renderOnPlane(processedBitmap, plane)
                    }
                }
            )
        } ?: run {
            // Show loading state while ARCore initializes
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // This text stays until an ON_RESUME has produced a session.
                Text("Initializing AR...")
            }
        }
    }
}
