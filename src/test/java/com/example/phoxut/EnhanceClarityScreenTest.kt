/*
 * Checks Enhance Clarity through MainActivity, and its route on its own. The test picture holds
 * one grey edge, and edgeContrast measures the spread of grey across it. Stronger sharpening must
 * therefore give a wider spread than weaker sharpening, and both must be wider than the input.
 * saveAt sets the slider, waits out processing and returns the last saved file; the test also
 * checks the Recent rows and that rotation reaches the saved file. EnhanceRouteTest builds a
 * NavHost with only the enhance route, to show that an imageUri argument skips the picker.
 */
package com.example.phoxut

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.navArgument
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.example.phoxut.data.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Dark on the left, light on the right: one vertical edge at x = 50. */
private fun edgePicture(context: Context): Uri = picture(context, "edge", 100, 60) {
    drawColor(Color.rgb(60, 60, 60))
    drawRect(50f, 0f, 100f, 60f, Paint().apply { color = Color.rgb(190, 190, 190) })
}

/** The spread of grey levels along a row that crosses the edge. */
private fun edgeContrast(path: String): Int {
    val bitmap = BitmapFactory.decodeFile(path)
    // Pixels 40 to 59 of row 30 cross the edge at 50. The picture is grey, so the red channel
    // stands for the level; the input spreads 190 - 60 = 130.
    val row = (40 until 60).map { Color.red(bitmap.getPixel(it, 30)) }
    return row.max() - row.min()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EnhanceClarityScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun saveAt(intensity: Float): String {
        // Drives the slider through its SetProgress semantics action with the raw intensity.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(intensity) }
        // Processing counts as done once no indeterminate progress indicator is left.
        rule.waitUntil(10_000) { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        // Counting files first makes the wait end only when this save adds one.
        val before = savedImages().size
        rule.onNodeWithText("SAVE TO GALLERY").performClick()
        rule.waitUntil(10_000) { savedImages().size > before }
        return savedImages().last().path
    }

    @Test
    fun pickedPhotoIsSharpenedByIntensityAndSavedWithRecentRows() {
        val input = edgePicture(rule.activity)
        rule.openTool("Enhance Clarity")
        // The screen opens the picker by itself when it gets no image.
        rule.answerPicker(input)
        rule.waitForText("Preview & Enhance")

        val strong = saveAt(1f)
        val weak = saveAt(0.2f)
        assertTrue(edgeContrast(strong) > edgeContrast(weak))
        assertTrue(edgeContrast(weak) > edgeContrast(input.path!!))
        val dao = AppDatabase.getDatabase(rule.activity).recentProjectDao()
        // Both saves must each leave a Recent row pointing at their output file.
        rule.waitUntil(10_000) { runBlocking { dao.getAllProjects().first() }.count { it.outputPath in setOf(strong, weak) } == 2 }
        assertEquals(input.toString(), runBlocking { dao.getAllProjects().first() }.first().inputPath)

        // Turned once, the file is saved as the preview shows it: clockwise, the dark left half on top.
        rule.onNodeWithContentDescription("Rotate").performClick()
        val turned = BitmapFactory.decodeFile(saveAt(1f))
        // A quarter turn swaps 100x60 into 60x100.
        assertEquals(60 to 100, turned.width to turned.height)
        // After a clockwise turn the dark left half lies at the top, so (5, 5) is dark and (5, 95)
        // is light.
        assertTrue(Color.red(turned.getPixel(5, 5)) < 128 && Color.red(turned.getPixel(5, 95)) > 128)
    }
}

@RunWith(RobolectricTestRunner::class)
class EnhanceRouteTest {
    val rule = createComposeRule()

    @get:Rule
    val chain = registeringComponentActivity(rule)

    @Test
    fun imageUriRouteArgumentGoesStraightToPreview() {
        val input = edgePicture(ApplicationProvider.getApplicationContext())
        rule.setContent {
            val nav = rememberNavController()
            // The route as MainApp declares it, opened with the imageUri a caller passes.
            NavHost(nav, "start") {
                // The uri is encoded so its own characters don't break the query argument.
                composable("start") { LaunchedEffect(Unit) { nav.navigate("enhance?imageUri=${Uri.encode(input.toString())}") } }
                composable("enhance?imageUri={imageUri}", arguments = listOf(navArgument("imageUri") { nullable = true })) {
                    EnhanceClarityDestination(nav)(this, it)
                }
            }
        }
        // Reaching the preview text without a picker shows the argument was read.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Preview & Enhance")).fetchSemanticsNodes().isNotEmpty() }
    }
}
