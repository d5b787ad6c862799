/*
 * Checks the background tools on MainActivity at a fixed 360dp xhdpi screen, and two processors
 * directly. Each screen test draws a red circle on white and opens a Home tool with it. It then
 * either saves and reads the Recent row and its output file, or finds the picture on a window
 * capture and draws strokes over it in picture coordinates. findPicture must run before onScreen,
 * drag or shownPixel, because they all read frame. BgRemovalProcessingTest calls MODNetProcessor
 * and RealtimeProcessor without any UI.
 */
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
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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

    // Opens a Home tool, answers its picker with the picture and waits for a text of the screen it leads to.
    private fun open(tool: String, uri: Uri, readyText: String) {
        rule.openTool(tool)
        rule.onNodeWithText("Select Image").performClick()
        rule.answerPicker(uri)
        // An empty readyText skips the wait, for a caller that waits on an error message instead.
        if (readyText.isNotEmpty()) rule.waitForText(readyText, 20_000)
    }

    private fun saveAndReadRow(): RecentProjectEntity {
        // Rows older than this moment are ignored, so a row from an earlier save can't satisfy the
        // wait.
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
        // If several rows appear after start, the first one listed is used.
        return rows.first()
    }

    // Where the manual edit canvas shows the 200x200 picture: the window position of its corner and
    // the window pixels per picture pixel, read off the red circle (radius 60 around (100, 100)).
    private var frame = Offset.Zero to 1f

    private fun findPicture() {
        rule.waitForIdle()
        val (left, top, right, bottom) = bounds(captureWindow(rule.activity)) { it == red }
        // The circle is 120 picture pixels across and bounds are inclusive, hence the +1. For
        // example, a red span from window x 300 to 539 gives fit 2 and centre 420, so the
        // picture's corner sits at x 420 - 200 = 220.
        val fit = (right - left + 1) / 120f
        frame = Offset((left + right + 1) / 2f - 100 * fit, (top + bottom + 1) / 2f - 100 * fit) to fit
    }

    // The window position over picture pixel (x, y).
    private fun onScreen(x: Float, y: Float) = frame.first + Offset(x * frame.second, y * frame.second)

    // A finger drawn across the canvas from one picture pixel to another.
    private fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        // performTouchInput on the root takes root-local positions while frame holds window
        // pixels, so the root's window offset is subtracted.
        val root = rule.onRoot().fetchSemanticsNode().boundsInWindow.topLeft
        rule.onRoot().performTouchInput { down(onScreen(fromX, fromY) - root); moveTo(onScreen(toX, toY) - root); up() }
    }

    // The screen's pixel over picture pixel (x, y).
    private fun shownPixel(x: Float, y: Float): Int {
        rule.waitForIdle()
        val p = onScreen(x, y)
        return captureWindow(rule.activity).getPixel(p.x.toInt(), p.y.toInt())
    }

    @Test
    fun removeGivesCutOutThatSaveWritesWithRecentRow() {
        val uri = picture()
        open("Remove Background", uri, "Manual Edit")
        val row = saveAndReadRow()
        assertEquals(uri.toString(), row.inputPath)
        val saved = BitmapFactory.decodeFile(row.outputPath)
        // (5, 5) lies about 134 px from the circle's centre, outside radius 60, so it must be
        // cleared; the centre keeps its exact red.
        assertEquals(0, Color.alpha(saved.getPixel(5, 5)))
        assertEquals(red, saved.getPixel(100, 100))
    }

    @Test
    fun unreadableImageShowsTheError() {
        // A text file under a .png name: it exists but can't be decoded.
        open("Remove Background", Uri.fromFile(File(rule.activity.cacheDir, "notes.png").apply { writeText("not an image") }), "")
        rule.waitForText("Failed to load image")
    }

    @Test
    fun blurChangesBackgroundAndKeepsSubject() {
        // Faint grey stripes above the circle: background to the segmenter, detail for the blur to smear.
        val stripe = Color.rgb(232, 232, 232)
        open("Blur Background", picture { for (x in 0 until 200 step 8) drawRect(x.toFloat(), 0f, x + 2f, 30f, Paint().apply { color = stripe }) }, "Manual Edit")
        val saved = BitmapFactory.decodeFile(saveAndReadRow().outputPath)
        // (16, 10) sits in the stripe spanning x 16 to 18 and y 0 to 30. After the blur it must
        // differ from the stripe grey yet stay opaque, showing the background was blurred rather
        // than cut out.
        assertTrue(saved.getPixel(16, 10) != stripe && Color.alpha(saved.getPixel(16, 10)) == 255)
        assertEquals(red, saved.getPixel(100, 100))
    }

    @Test
    fun eraseStrokeClearsPixelsAndUndoBringsThemBack() {
        open("Manual Erase", picture(), "ERASE")
        findPicture()
        assertEquals(red, shownPixel(100f, 100f))
        // A horizontal stroke across the circle's centre, 30 px to either side.
        drag(70f, 100f, 130f, 100f)
        // Pure red has green 0, so green above 150 shows the centre pixel is no longer drawn red.
        assertTrue(Color.green(shownPixel(100f, 100f)) > 150)
        rule.onNodeWithContentDescription("Undo").performClick()
        assertEquals(red, shownPixel(100f, 100f))
    }

    @Test
    fun magicClearsSampledColourInsideStroke() {
        // A blue square in the circle's middle: under the stroke, but not the sampled colour.
        open("Manual Erase", picture { drawRect(92f, 92f, 108f, 108f, Paint().apply { color = Color.BLUE }) }, "ERASE")
        findPicture()
        rule.onNodeWithText("MAGIC").performClick()
        drag(100f, 70f, 100f, 130f)
        // (100, 80) is red and under the vertical stroke, so it is cleared. The blue square
        // spanning 92 to 108 stays, and (60, 100), off the stroke, stays red.
        assertTrue(Color.green(shownPixel(100f, 80f)) > 150)
        assertEquals(Color.BLUE, shownPixel(100f, 100f))
        assertEquals(red, shownPixel(60f, 100f))
    }

    @Test
    fun arPreviewStartsWithReadablePng() {
        open("Remove Background", picture(), "Manual Edit")
        rule.onNodeWithText("AR Preview").performClick()
        var started: Intent? = null
        rule.waitUntil(10_000) {
            // nextStartedActivity hands each started intent out once, so a match already found is
            // kept across later polls by the elvis fallback.
            started = shadowOf(rule.activity).nextStartedActivity?.takeIf { it.component?.className == ARPreviewActivity::class.java.name } ?: started
            started != null
        }
        // The image_path extra must name a file that decodes as an image.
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
        // The caller's source must stay unrecycled after the failed segmentation, and the result
        // must still show red at its centre.
        assertFalse(source.isRecycled)
        assertEquals(Color.RED, blurred.getPixel(100, 100))
    }

    @Test
    fun adjustmentsRunningTogetherEachRenderTheirOwnImageAndValues() = runBlocking {
        val processor = RealtimeProcessor(app)
        val red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 40)) }
        val blue = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 40, 200)) }
        val calls = listOf(red to 0.2f, blue to -0.2f)
        // Each call's pixel at (0, 0) when run alone is its reference.
        val alone = calls.map { (bitmap, brightness) -> processor.processRealtime(bitmap, brightness).getPixel(0, 0) }
        repeat(20) {
            // Twenty rounds run both calls at once on Dispatchers.Default. Every pixel of each
            // result must equal that call's solo reference, so any state one call leaks into the
            // other shows up as a wrong image or brightness.
            calls.map { (bitmap, brightness) -> async(Dispatchers.Default) { processor.processRealtime(bitmap, brightness) } }
                .awaitAll().forEachIndexed { i, result ->
                    val pixels = IntArray(300 * 300).also { result.getPixels(it, 0, 300, 0, 0, 300, 300) }
                    assertTrue(pixels.all { it == alone[i] })
                }
        }
    }
}
