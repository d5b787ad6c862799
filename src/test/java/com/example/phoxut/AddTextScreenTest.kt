package com.example.phoxut

import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.click
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import kotlin.math.abs
import kotlin.math.roundToInt
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// At 360dp wide, Robolectric never settles the AlertDialog holding a text field; 600dp is fine.
// xhdpi, so that sp and dp are not pixels.
@Config(qualifiers = "w600dp-h900dp-xhdpi")
class AddTextScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun addText(text: String) {
        rule.onNodeWithContentDescription("Add Text").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithText("Add").performClick()
        rule.waitForText(text)
    }

    private fun isRed(p: Int) = Color.red(p) > 2 * Color.green(p) && Color.red(p) > 2 * Color.blue(p)

    @Test
    fun movedRecolouredTextIsSavedWhereAndAsLargeAsShownAndTheDeletedOneIsNot() {
        val background = Color.rgb(200, 220, 240)
        // Taller than its box is wide: shown with an empty margin on either side.
        val input = picture(rule.activity, "tall", 600, 1200) { drawColor(background) }
        rule.openTool("Add Text")
        rule.onNodeWithText("Select Image").performClick()
        rule.answerPicker(input)
        rule.waitUntil(10_000) { rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size > 3 }

        addText("Stay")
        rule.onNodeWithText("Stay").performTouchInput { swipe(center, center + Offset(420f, 200f), 300) }
        addText("Gone")
        rule.onNodeWithText("Stay").performClick()
        // The first swatch row of the style card: White, Black, Red, ...; Red is the third.
        val swatches = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.size.width == it.size.height && it.size.width == 64 && SemanticsProperties.Text !in it.config }
            .sortedBy { it.boundsInRoot.left }
        val red = swatches[2].boundsInRoot.center
        rule.onRoot().performTouchInput { click(red) }
        rule.onNodeWithText("Serif").performClick()
        rule.onNodeWithText("Gone").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForIdle()
        // Where the red text stands on screen, in picture pixels.
        val screen = captureWindow(rule.activity)
        val picture = bounds(screen) { it == background }
        val scale = 600f / (picture[2] - picture[0] + 1)
        val shown = bounds(screen, ::isRed).mapIndexed { i, v -> ((v - picture[i % 2]) * scale).roundToInt() }
        rule.onNodeWithContentDescription("Save").performClick()
        // The screen closes once the file is written.
        rule.waitForText("Write on your photo")

        val saved = BitmapFactory.decodeFile(savedImages().last().path)
        assertEquals(600 to 1200, saved.width to saved.height)
        // Only the moved text changed the image, in red; it starts where it was shown and is as
        // tall (its width also counts the theme's letter spacing on screen).
        val changed = bounds(saved) { it != background }
        val drawn = bounds(saved, ::isRed)
        assertTrue("shown $shown, red $drawn, changed $changed", listOf(0, 1, 3).all { abs(shown[it] - drawn[it]) <= 2 } &&
            shown.indices.all { abs(drawn[it] - changed[it]) <= 2 } && drawn[2] > shown[2] - 10)
    }
}
