/*
 * Runs the Batch Processing tool end to end through MainActivity. batch opens the tool from Home,
 * answers the picker with the given uris, and waits for COMPLETED and the job summary. It then
 * returns only the saved files whose names start with batch_. The test pictures are a red circle
 * on white, so a cut-out can be checked by alpha alone. The first test also leaves and reopens the
 * screen to see that the finished job is still listed.
 */
package com.example.phoxut

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BatchProcessScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun circle(name: String) = picture(rule.activity, name, 300, 300) {
        drawColor(Color.WHITE)
        drawCircle(150f, 150f, 90f, Paint().apply { color = Color.RED })
    }

    // Opens Batch from Home, picks the uris and returns the files saved once the job completes.
    private fun batch(vararg uris: Uri): List<File> {
        rule.openTool("Batch Processing")
        rule.onNodeWithText("Select Images").performClick()
        rule.answerPicker(*uris)
        rule.waitUntil(120_000) { rule.onAllNodes(hasText("COMPLETED")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("${uris.size} images • 3 operations").assertExists()
        return savedImages().filter { it.name.startsWith("batch_") }
    }

    @Test
    fun twoPicturesAreCutOutAndSaved() {
        val saved = batch(circle("a"), circle("b"))
        assertEquals(2, saved.size)
        for (file in saved) {
            val out = BitmapFactory.decodeFile(file.path)
            // (5, 5) is about 205 px from the centre, well outside the radius-90 circle. It is
            // background, so it must be fully transparent, while the centre must be fully opaque.
            assertEquals(0, Color.alpha(out.getPixel(5, 5)))
            assertEquals(255, Color.alpha(out.getPixel(150, 150)))
        }
        // The app keeps one manager: the job is still listed after leaving the screen and coming back.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.openTool("Batch Processing")
        rule.onNodeWithText("COMPLETED").assertExists()
        rule.onNodeWithText("2 images • 3 operations").assertExists()
    }

    @Test
    fun unreadableUriIsSkipped() {
        // The missing file still counts in the summary, since batch checks "2 images". Only the
        // readable circle yields a saved file.
        val saved = batch(Uri.fromFile(File(rule.activity.cacheDir, "missing.png")), circle("a"))
        assertEquals(1, saved.size)
    }
}
