package com.example.phoxut

import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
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
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// At 360dp wide, Robolectric never settles the AlertDialog holding a text field; 600dp is fine.
@Config(qualifiers = "w600dp-h900dp")
class AddTextScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun addText(text: String) {
        rule.onNodeWithContentDescription("Add Text").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithText("Add").performClick()
        rule.waitForText(text)
    }

    @Test
    fun movedRecolouredTextIsDrawnIntoTheSavedImageAndTheDeletedOneIsNot() {
        val input = picture(rule.activity, "plain", 1136, 700) { drawColor(Color.rgb(200, 220, 240)) }
        rule.openTool("add_text")
        rule.onNodeWithText("Select Image").performClick()
        rule.answerPicker(input)
        rule.waitUntil(10_000) { rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size > 3 }

        addText("Stay")
        rule.onNodeWithText("Stay").performTouchInput { swipe(center, center + Offset(120f, 80f), 300) }
        addText("Gone")
        rule.onNodeWithText("Stay").performClick()
        // The first swatch row of the style card: White, Black, Red, ...; Red is the third.
        val swatches = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.size.width == it.size.height && it.size.width == 32 && SemanticsProperties.Text !in it.config }
            .sortedBy { it.boundsInRoot.left }
        val red = swatches[2].boundsInRoot.center
        rule.onRoot().performTouchInput { click(red) }
        rule.onNodeWithText("Serif").performClick()
        rule.onNodeWithText("Gone").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithContentDescription("Save").performClick()
        // The screen closes once the file is written.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("add_text")).fetchSemanticsNodes().isNotEmpty() }

        val saved = BitmapFactory.decodeFile(savedImages().last().path)
        val original = BitmapFactory.decodeFile(input.path)
        assertEquals(original.width, saved.width)
        var left = saved.width; var top = saved.height; var right = -1; var bottom = -1; var reddish = 0
        for (y in 0 until saved.height) for (x in 0 until saved.width) {
            val p = saved.getPixel(x, y)
            if (p == original.getPixel(x, y)) continue
            left = minOf(left, x); top = minOf(top, y); right = maxOf(right, x); bottom = maxOf(bottom, y)
            if (Color.red(p) > 2 * Color.green(p)) reddish++
        }
        // Only the moved text changed the image: nothing at the origin, where "Gone" stood.
        assertTrue("changed box $left,$top..$right,$bottom", left >= 200 && top >= 120 && right > left)
        assertTrue("red text pixels $reddish", reddish > 50)
    }
}
