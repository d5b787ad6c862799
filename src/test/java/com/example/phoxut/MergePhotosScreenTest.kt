/*
 * Runs the Merge Photos tool inside MainActivity and answers its image picker with generated
 * files. It then checks the saved output. The first test checks that three solid-colour pictures
 * with a caption give a 2000 px square whose grid cells and caption strip have the expected
 * pixels. The second checks that a non-image file and a missing file save nothing.
 */
package com.example.phoxut

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MergePhotosScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun createCollage() {
        rule.onNodeWithText("Create Professional Collage").performScrollTo().performClick()
    }

    @Test
    fun threePicturesMakeASavedSquareGridCollageThatTheResultScreenShows() {
        val colours = listOf(Color.RED, Color.GREEN, Color.BLUE)
        // Each picture is a 300 x 200 PNG of a single colour, named photo0 to photo2. The picker
        // returns them in this order, which is the order the colours are checked in the grid.
        val uris = colours.mapIndexed { i, c -> picture(rule.activity, "photo$i", 300, 200) { drawColor(c) } }
        rule.openTool("Merge Photos")
        rule.onNodeWithText("Select Images").performClick()
        rule.answerPicker(*uris.toTypedArray())
        rule.waitForText("PHOTOS (3)")
        rule.onNode(hasText("Add a caption...")).performTextInput("Summer")
        // GRID and 1:1 are the screen's defaults; a tile spins until its picture is decoded.
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        createCollage()
        rule.waitUntil(20_000) { rule.onAllNodes(hasContentDescription("Saved image")).fetchSemanticsNodes().isNotEmpty() }

        // savedImages sorts by modification time, so last is the newest file.
        val collage = BitmapFactory.decodeFile(savedImages().last().path)
        assertEquals(2000 to 2000, collage.width to collage.height)
        // Spacing 20: padding 40, 2 x 2 cells of 950 x 875 above the 150 px kept for the caption.
        val centres = listOf(515 to 477, 1485 to 477, 515 to 1372)
        // Left column x is 40 + 950 / 2 = 515; the right column is 40 + 950 + 20 + 475 = 1485. Top
        // row y is 40 + 437 = 477, and the row below is 40 + 875 + 20 + 437 = 1372. The fourth
        // cell has no picture and is not checked.
        centres.forEachIndexed { i, (x, y) -> assertEquals(colours[i], collage.getPixel(x, y)) }
        // Counts the rows from 1850 to 1959 where some pixel between x 800 and 1199 has a red
        // channel under 60. More than 20 such rows means text was drawn rather than a blank strip.
        val captionDark = (1850 until 1960).count { y -> (800 until 1200).any { x -> Color.red(collage.getPixel(x, y)) < 60 } }
        assertTrue("caption rows $captionDark", captionDark > 20)
    }

    @Test
    fun nothingIsSavedWhenNoPictureDecodesOrOpens() {
        val notAnImage = File(rule.activity.cacheDir, "notes.png").apply { writeText("not an image") }
        // A picked item the resolver can't open, like a cloud photo that is offline.
        val gone = File(rule.activity.cacheDir, "gone.png").apply { delete() }
        rule.openTool("Merge Photos")
        rule.onNodeWithText("Select Images").performClick()
        rule.answerPicker(Uri.fromFile(notAnImage), Uri.fromFile(gone))
        rule.waitForText("PHOTOS (2)")
        // The count is taken before the attempt, so images saved by earlier tests in the same
        // folder don't affect the check.
        val before = savedImages().size
        createCollage()
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasText("Create Professional Collage") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(before, savedImages().size)
        rule.onNodeWithText("PHOTOS (2)").assertExists()
    }
}
