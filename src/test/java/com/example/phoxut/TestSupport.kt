package com.example.phoxut

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import java.io.File

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * createComposeRule() starts a bare ComponentActivity, which the app's manifest doesn't declare:
 * the returned chain registers it before the compose rule starts.
 */
fun registeringComponentActivity(composeRule: TestRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }
}).around(composeRule)

/** Draws a picture, writes it as a PNG in the cache and returns its file uri. */
fun picture(context: Context, name: String, width: Int, height: Int, draw: Canvas.() -> Unit): Uri {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).draw()
    val file = File(context.cacheDir, "$name.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Opens the Home tool with this title. */
fun AppRule.openTool(title: String) {
    onNode(hasScrollAction()).performScrollToNode(hasText(title))
    onNodeWithText(title).performClick()
}

/** Answers the content picker that the screen launched last with the given uris. */
fun AppRule.answerPicker(vararg uris: Uri) {
    waitUntil(10_000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
    val started = shadowOf(activity).nextStartedActivityForResult
    val data = Intent().setData(uris.first())
    data.clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    runOnUiThread { shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data) }
}

fun AppRule.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** What the activity's window shows, copied through PixelCopy (needs NATIVE graphics). */
fun captureWindow(activity: Activity): Bitmap {
    val window = activity.window
    val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
    var result = -1
    PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
    shadowOf(Looper.getMainLooper()).idle()
    check(result == PixelCopy.SUCCESS) { "PixelCopy result $result" }
    return bitmap
}

/** The images saved to the gallery folder, oldest first. */
fun savedImages(): List<File> =
    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Phoxut")
        .listFiles().orEmpty().sortedBy { it.lastModified() }

/** left, top, right, bottom of the pixels that pass [test]. */
fun bounds(bitmap: Bitmap, test: (Int) -> Boolean): List<Int> {
    var left = bitmap.width; var top = bitmap.height; var right = -1; var bottom = -1
    for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) if (test(bitmap.getPixel(x, y))) {
        left = minOf(left, x); top = minOf(top, y); right = maxOf(right, x); bottom = maxOf(bottom, y)
    }
    return listOf(left, top, right, bottom)
}
