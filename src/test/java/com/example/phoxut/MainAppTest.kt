/*
 * Covers MainActivity's navigation and shared screens: the bottom bar's tabs, each Home tool's
 * screen, the Recent list fed straight from the database, and the dark mode switch. Recent starts
 * empty in each test because @Before deletes every row. Each tool screen is recognised by a text
 * only it shows, and is left with a system back press before the next one opens.
 */
package com.example.phoxut

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.graphics.ColorUtils
import com.example.phoxut.data.AppDatabase
import com.example.phoxut.data.repository.ProjectRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class MainAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The database outlives each test in Robolectric's sandbox; Recent's checks start from none.
    @Before
    fun clearProjects() = runBlocking { AppDatabase.getDatabase(rule.activity).recentProjectDao().deleteAll() }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Goes through the OnBackPressedDispatcher, as the system back key does, on the UI thread.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun startsOnHomeAndBottomBarOpensEachTab() {
        rule.onNodeWithText("Remove Background").assertExists()
        // Each tab is checked by a text only that tab shows.
        rule.onNodeWithText("Tools").performClick()
        rule.onNodeWithText("Gaussian Blur").assertExists()
        rule.onNodeWithText("Recent").performClick()
        rule.onNodeWithText("No projects yet. Edits you save show up here.").assertExists()
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Dark mode").assertExists()
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("Remove Background").assertExists()
    }

    @Test
    fun homeOpensEveryTool() {
        val toolScreens = listOf(
            "Remove Background" to "Background Removal",
            "Blur Background" to "Background Removal",
            "Manual Erase" to "Background Removal",
            "Enhance Clarity" to "Select Portrait",
            "Add Text" to "Text Editor",
            "Merge Photos" to "Add photos to create a pro collage",
            "Passport Maker" to "SELECT PHOTO",
            "Batch Processing" to "Select Images"
        )
        for ((title, screenText) in toolScreens) {
            rule.openTool(title)
            waitForText(screenText)
            back()
            // Waits for the tool's text to vanish, so the next openTool starts from Home.
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(screenText)).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun savedProjectShowsInRecentUntilDeleted() {
        val dao = AppDatabase.getDatabase(rule.activity).recentProjectDao()
        // The row is written through the repository rather than a tool, so only Recent's list is
        // under test.
        runBlocking { ProjectRepository(dao).saveProject("Beach cut-out", "Remove", "in.png", "out.png", "AI Result") }
        rule.onNodeWithText("Recent").performClick()
        waitForText("Beach cut-out")
        rule.onNodeWithText("AI Result").assertExists()
        // Each row's delete button is found by a content description carrying its title.
        rule.onNodeWithContentDescription("Delete Beach cut-out").performClick()
        waitForText("No projects yet. Edits you save show up here.")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkModeSwitchChangesTheBackgroundAndButtonLabelsStayReadable() {
        rule.onNodeWithText("Settings").performClick()
        // The centre pixel of the Settings screen, read before and after the toggle, stands for
        // the background.
        val light = backgroundPixel()
        rule.onNode(isToggleable()).performClick()
        rule.waitForIdle()
        assertNotEquals(light, backgroundPixel())
        // A DeepBlue button that takes its label colour from the theme.
        rule.onNodeWithText("Home").performClick()
        rule.openTool("Add Text")
        waitForText("Select Image")
        // The unmerged tree gives the label's own bounds, not the whole button's.
        val label = rule.onNodeWithText("Select Image", useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        val shot = captureWindow(rule.activity)
        val pixels = (label.top.toInt() until label.bottom.toInt()).flatMap { y -> (label.left.toInt() until label.right.toInt()).map { shot.getPixel(it, y) } }
        // The most frequent colour inside the label's bounds is taken as the button behind the
        // text.
        val behind = pixels.groupingBy { it }.eachCount().maxBy { it.value }.key
        // At least one pixel must reach a 4.5:1 contrast with that colour, the WCAG AA level for
        // normal text.
        assertTrue(pixels.maxOf { ColorUtils.calculateContrast(it, behind) } >= 4.5)
    }

    private fun backgroundPixel(): Int = captureWindow(rule.activity).let { it.getPixel(it.width / 2, it.height / 2) }
}
