package com.example.phoxut

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.example.phoxut.data.AppDatabase
import com.example.phoxut.data.RecentProjectEntity
import com.example.phoxut.ui.activities.ARPreviewActivity
import com.example.phoxut.utils.MODNetProcessor
import com.example.phoxut.utils.RealtimeProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class BgRemovalScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val red = Color.RED

    // A red circle (radius 60) in the middle of a 200x200 white picture, plus whatever [extra] draws.
    private fun picture(extra: Canvas.() -> Unit = {}): Uri = picture(rule.activity, "subject", 200, 200) {
        drawColor(Color.WHITE)
        drawCircle(100f, 100f, 60f, Paint().apply { color = red })
        extra()
    }

    // Opens a Home tool and answers its picker with the picture.
    private fun open(tool: String, uri: Uri, readyTag: String) {
        rule.openTool(tool)
        rule.onNodeWithText("Select Image").performClick()
        rule.answerPicker(uri)
        if (readyTag.isNotEmpty()) rule.waitUntil(20_000) { rule.onAllNodes(hasTestTag(readyTag)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun saveAndReadRow(): RecentProjectEntity {
        val start = System.currentTimeMillis()
        rule.onNodeWithText("Save").performScrollTo().performClick()
        val dao = AppDatabase.getDatabase(rule.activity).recentProjectDao()
        var rows = emptyList<RecentProjectEntity>()
        // The save resumes on the main looper, which waitUntil alone doesn't run.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            rows = runBlocking { dao.getAllProjects().first() }.filter { it.timestamp >= start }
            rows.isNotEmpty()
        }
        return rows.first()
    }

    // Where bitmap pixel (x, y) of the 200x200 picture lies inside the manual edit canvas.
    private fun onCanvas(x: Float, y: Float): Offset {
        val bounds = rule.onNodeWithTag("manual_canvas").fetchSemanticsNode().boundsInWindow
        val fit = min(bounds.width, bounds.height) / 200f
        return Offset((bounds.width - 200 * fit) / 2 + x * fit, (bounds.height - 200 * fit) / 2 + y * fit)
    }

    // The screen's pixel over bitmap pixel (x, y) of the manual edit canvas.
    private fun shownPixel(x: Float, y: Float): Int {
        rule.waitForIdle()
        val shot = captureWindow(rule.activity)
        val topLeft = rule.onNodeWithTag("manual_canvas").fetchSemanticsNode().boundsInWindow.topLeft
        val p = topLeft + onCanvas(x, y)
        return shot.getPixel(p.x.toInt(), p.y.toInt())
    }

    @Test
    fun removeGivesCutOutThatSaveWritesWithRecentRow() {
        val uri = picture()
        open("remove_bg", uri, "preview_image")
        val row = saveAndReadRow()
        assertEquals(uri.toString(), row.inputPath)
        val saved = BitmapFactory.decodeFile(row.outputPath)
        assertEquals(0, Color.alpha(saved.getPixel(5, 5)))
        assertEquals(red, saved.getPixel(100, 100))
    }

    @Test
    fun unreadableImageShowsTheError() {
        open("remove_bg", Uri.fromFile(File(rule.activity.cacheDir, "notes.png").apply { writeText("not an image") }), "")
        rule.waitForText("Failed to load image")
    }

    @Test
    fun blurChangesBackgroundAndKeepsSubject() {
        // Faint grey stripes above the circle: background to the segmenter, detail for the blur to smear.
        val stripe = Color.rgb(232, 232, 232)
        open("blur_bg", picture { for (x in 0 until 200 step 8) drawRect(x.toFloat(), 0f, x + 2f, 30f, Paint().apply { color = stripe }) }, "preview_image")
        val saved = BitmapFactory.decodeFile(saveAndReadRow().outputPath)
        assertTrue(saved.getPixel(16, 10) != stripe && Color.alpha(saved.getPixel(16, 10)) == 255)
        assertEquals(red, saved.getPixel(100, 100))
    }

    @Test
    fun eraseStrokeClearsPixelsAndUndoBringsThemBack() {
        open("manual_erase", picture(), "manual_canvas")
        assertEquals(red, shownPixel(100f, 100f))
        rule.onNodeWithTag("manual_canvas").performTouchInput { down(onCanvas(70f, 100f)); moveTo(onCanvas(130f, 100f)); up() }
        assertTrue(Color.green(shownPixel(100f, 100f)) > 150)
        rule.onNodeWithContentDescription("Undo").performClick()
        assertEquals(red, shownPixel(100f, 100f))
    }

    @Test
    fun magicClearsSampledColourInsideStroke() {
        // A blue square in the circle's middle: under the stroke, but not the sampled colour.
        open("manual_erase", picture { drawRect(92f, 92f, 108f, 108f, Paint().apply { color = Color.BLUE }) }, "manual_canvas")
        rule.onNodeWithText("MAGIC").performClick()
        rule.onNodeWithTag("manual_canvas").performTouchInput { down(onCanvas(100f, 70f)); moveTo(onCanvas(100f, 130f)); up() }
        assertTrue(Color.green(shownPixel(100f, 80f)) > 150)
        assertEquals(Color.BLUE, shownPixel(100f, 100f))
        assertEquals(red, shownPixel(60f, 100f))
    }

    @Test
    fun arPreviewStartsWithReadablePng() {
        open("remove_bg", picture(), "preview_image")
        rule.onNodeWithText("AR Preview").performClick()
        var started: Intent? = null
        rule.waitUntil(10_000) {
            started = shadowOf(rule.activity).nextStartedActivity?.takeIf { it.component?.className == ARPreviewActivity::class.java.name } ?: started
            started != null
        }
        assertNotNull(BitmapFactory.decodeFile(started!!.getStringExtra("image_path")))
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BgRemovalProcessingTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun blurWhoseSegmentationFailsLeavesTheCallersBitmapUsable() {
        val source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // Segmentation awaits its task, which ML Kit's Tasks refuse on the main thread: it fails here.
        val blurred = MODNetProcessor(app).blurBackground(source)
        assertFalse(source.isRecycled)
        assertEquals(Color.RED, blurred.getPixel(100, 100))
    }

    @Test
    fun adjustmentsRunningTogetherEachRenderTheirOwnImageAndValues() = runBlocking {
        val processor = RealtimeProcessor(app)
        val red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }
        val blue = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 40, 200)) }
        val calls = listOf(red to 0.2f, blue to -0.2f)
        val alone = calls.map { (bitmap, brightness) -> processor.processRealtime(bitmap, brightness).getPixel(0, 0) }
        repeat(20) {
            calls.map { (bitmap, brightness) -> async(Dispatchers.Default) { processor.processRealtime(bitmap, brightness) } }
                .awaitAll().forEachIndexed { i, result ->
                    val pixels = IntArray(300 * 300).also { result.getPixels(it, 0, 300, 0, 0, 300, 300) }
                    assertTrue(pixels.all { it == alone[i] })
                }
        }
    }
}
