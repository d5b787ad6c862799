package com.example.phoxut

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BatchProcessScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // A red circle on white, written as a PNG.
    private fun circleTo(file: File) {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawCircle(150f, 150f, 90f, Paint().apply { color = Color.RED })
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun circle(name: String) = Uri.fromFile(File(rule.activity.cacheDir, name).also { circleTo(it) })

    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    // Opens Batch from Home and answers the picker with the uris.
    private fun pick(vararg uris: Uri) {
        rule.onNode(hasScrollAction()).performScrollToNode(hasTestTag("batch"))
        rule.onNodeWithTag("batch").performClick()
        rule.onNodeWithText("Select Images").performClick()
        rule.runOnUiThread {
            val started = shadowOf(rule.activity).nextStartedActivityForResult
            val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
            shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
    }

    // The saved files, once the job shows COMPLETED.
    private fun savedWhenCompleted(images: Int): List<File> {
        rule.waitUntil(120_000) { shown("COMPLETED") }
        rule.onNodeWithText("$images images • 3 operations").assertExists()
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Phoxut")
        return dir.listFiles()!!.filter { it.name.matches(Regex("batch_.+_\\d+\\.png")) }
    }

    @Test
    fun twoPicturesAreCutOutAndSaved() {
        // The first picture comes through a named pipe that is filled only once the job shows
        // PROCESSING, so that state is seen before the job can complete.
        val pipe = File(rule.activity.cacheDir, "a.png")
        ProcessBuilder("mkfifo", pipe.path).start().waitFor()
        pick(Uri.fromFile(pipe), circle("b.png"))
        rule.waitUntil(10_000) { shown("PROCESSING") }
        circleTo(pipe)
        val saved = savedWhenCompleted(2)
        assertEquals(2, saved.size)
        for (file in saved) {
            val out = BitmapFactory.decodeFile(file.path)
            assertEquals(0, Color.alpha(out.getPixel(5, 5)))
            assertEquals(255, Color.alpha(out.getPixel(150, 150)))
        }
    }

    @Test
    fun unreadableUriIsSkipped() {
        val missing = Uri.fromFile(File(rule.activity.cacheDir, "missing.png"))
        pick(missing, circle("a.png"))
        val saved = savedWhenCompleted(2)
        assertEquals(1, saved.size)
        assertTrue(BitmapFactory.decodeFile(saved[0].path) != null)
    }
}
