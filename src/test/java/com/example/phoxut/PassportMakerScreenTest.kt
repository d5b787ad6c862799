/*
 * Runs the Passport Maker from photo pick to saved print sheet on a light blue background.
 * PassportMakerScreenTest goes through MainActivity, picks 35x45mm, and checks the database row
 * and every copy on the sheet. PassportPresetTest hosts the screen alone with a 2x2in preset,
 * checks that Back and NEXT both skip the size step, and checks the six-copy sheet.
 */
package com.example.phoxut

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.example.phoxut.data.AppDatabase
import com.example.phoxut.ui.screens.PassportMakerScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A dark "head and shoulders" on a plain light background, as a file uri. */
private fun portrait(context: Context): Uri = picture(context, "portrait", 300, 400) {
    drawColor(Color.rgb(235, 235, 225))
    val paint = Paint().apply { color = Color.rgb(60, 40, 30); isAntiAlias = true }
    drawOval(100f, 80f, 200f, 220f, paint)
    // The body oval runs from y 240 to 480, past the 400 px bottom edge, so the figure is cut off
    // at the bottom while the other three borders stay background.
    drawOval(50f, 240f, 250f, 480f, paint)
}

/**
 * Takes any ComposeTestRule, with a 20 s limit, because PassportPresetTest's createComposeRule
 * rule cannot use the AppRule helpers, which need MainActivity.
 */
private fun ComposeTestRule.waitFor(text: String) =
    waitUntil(20_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

private fun ComposeTestRule.next() {
    waitUntil(20_000) { onAllNodes(hasText("NEXT") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("NEXT").performClick()
}

/**
 * Opaque ARGB. toInt turns the literal, which is above Int.MAX_VALUE, into the same negative Int
 * that getPixel returns.
 */
private const val LIGHT_BLUE = 0xFFD6EAF8.toInt()

/** From the adjustment step: the light blue background, then the print sheet, saved. */
private fun ComposeTestRule.saveSheetOnLightBlue() {
    waitFor("PHOTO ADJUSTMENT")
    onNodeWithText("LIGHT BLUE").performClick()
    next()
    waitFor("PRINT PREVIEW")
    onNodeWithText("SAVE SHEET").performClick()
    waitFor("RESULT")
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PassportMakerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun photoBecomesPrintSheetOnChosenBackgroundAndRecentRow() {
        val uri = portrait(rule.activity)
        rule.openTool("Passport Maker")
        rule.onNodeWithText("CHOOSE PHOTO").performClick()
        rule.answerPicker(uri)
        rule.next()
        rule.waitFor("SELECT SIZE")
        rule.onNodeWithText("35x45mm", substring = true).performClick()
        rule.next()
        rule.saveSheetOnLightBlue()

        // Takes the first list the DAO's flow emits and its first row, which must be the project
        // this run saved.
        val row = runBlocking { AppDatabase.getDatabase(rule.activity).recentProjectDao().getAllProjects().first() }.first()
        assertEquals("Created Passport Photo", row.title)
        assertEquals(uri.toString(), row.inputPath)
        val sheet = BitmapFactory.decodeFile(row.outputPath)
        // 35x45 mm at 300 dpi is 413x531 px: sideways on 4x6 in, 4 x 2 copies with 29/46 px gaps.
        assertEquals(1800 to 1200, sheet.width to sheet.height)
        for (r in 0 until 2) for (col in 0 until 4) {
            val x = 29 + col * (413 + 29)
            val y = 46 + r * (531 + 46)
            // For each copy, the point 10 px inside the top-left corner must be plain background.
            // The point (x + 206, y + 180), about the middle of the 413 px width, must be the
            // figure. The points 10 px left of and above the copy lie in the white gaps. Column 3
            // starts at x = 29 + 3 x 442 = 1355.
            assertEquals(LIGHT_BLUE, sheet.getPixel(x + 10, y + 10))
            assertNotEquals(LIGHT_BLUE, sheet.getPixel(x + 206, y + 180))
            assertEquals(Color.WHITE, sheet.getPixel(x - 10, y + 200))
            assertEquals(Color.WHITE, sheet.getPixel(x + 200, y - 10))
        }

        rule.onNodeWithText("FINISH").performClick()
        rule.waitForText("Print-ready ID photos")
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PassportPresetTest {
    /**
     * Not annotated as a rule itself, because chain runs it inside the activity registration,
     * which has to happen first.
     */
    val rule = createComposeRule()

    @get:Rule
    val chain = registeringComponentActivity(rule)

    @Test
    fun presetSkipsSizeStepBothWaysAndA2x2inSheetHoldsSix() {
        // No activity exists yet, so the picture goes to the application context's cache.
        val uri = portrait(ApplicationProvider.getApplicationContext())
        rule.setContent {
            val nav = rememberNavController()
            // The route hands the photo uri and the 2x2in preset straight to the screen.
            NavHost(nav, "passport") { composable("passport") { PassportMakerScreen(nav, uri.toString(), "2x2in") } }
        }
        rule.next()
        rule.waitFor("PHOTO ADJUSTMENT")
        rule.waitUntil(20_000) { rule.onAllNodes(hasContentDescription("Passport photo")).fetchSemanticsNodes().isNotEmpty() }
        // Back from adjustment must return to SELECT PHOTO, skipping the size step as NEXT did.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitFor("SELECT PHOTO")
        rule.next()
        rule.saveSheetOnLightBlue()
        // 2 in at 300 dpi is 600 px: 2 x 3 copies fill the 4x6 in sheet edge to edge.
        val sheet = BitmapFactory.decodeFile(savedImages().last().path)
        assertEquals(1200 to 1800, sheet.width to sheet.height)
        for (r in 0 until 3) for (col in 0 until 2) {
            assertEquals(LIGHT_BLUE, sheet.getPixel(col * 600 + 10, r * 600 + 10))
            // For the copy at column 1, row 2, the corner check is at (610, 1210) and the centre
            // check is at (900, 1500).
            assertNotEquals(LIGHT_BLUE, sheet.getPixel(col * 600 + 300, r * 600 + 300))
        }
    }
}
