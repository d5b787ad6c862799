package com.example.phoxut

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.phoxut.ui.activities.ARPreviewActivity
import com.google.ar.core.ArCoreApk
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ARPreviewActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // A plain PNG, as saveAndOpenArPreview would have written it, in a colour nothing else here uses.
    private val colour = Color.rgb(255, 128, 0)

    private fun start() = Robolectric.buildActivity(
        ARPreviewActivity::class.java,
        Intent(app, ARPreviewActivity::class.java).putExtra("image_path", File(app.cacheDir, "ar.png").apply {
            val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path)
    ).setup()

    @Test
    fun grantedCameraDrawsTheImageOnTheTrackedPlane() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = start().get()
        val shot = captureWindow(activity)
        // The plane is 1 m straight ahead, so the image stands in the middle of the view.
        assertEquals(colour, shot.getPixel(shot.width / 2, shot.height / 2))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun arCoreInstalledOnRequestStartsTheSessionWhenTheUserComesBack() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ArCoreApk.getInstance().installed = false
        val controller = start()
        // The install request sends the user away; coming back resumes the activity.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val shot = captureWindow(controller.get())
        assertEquals(colour, shot.getPixel(shot.width / 2, shot.height / 2))
    }

    @Test
    fun deniedCameraFinishes() {
        // While the request is open the activity shows an endless spinner; frames that come only
        // when asked for keep the looper from animating it forever.
        ShadowChoreographer.setPaused(true)
        val controller = start()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // Let the finished activity go, so no frame request of its spinner outlives the test.
        controller.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
}
