package com.example.phoxut.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.ar.core.Frame
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.Session

// The image that renderOnPlane placed, and the plane pose it stands on; ARView draws it.
private var placement: Pair<Bitmap, Pose>? = null

/**
 * Places the bitmap on the plane's centre pose for ARView to draw.
 */
fun renderOnPlane(bitmap: Bitmap, plane: Plane) {
    placement = bitmap to plane.centerPose
}

/**
 * The AR surface: on every drawn frame it updates the session, hands the frame on, then draws the
 * placed image where its pose projects (a pinhole camera looking down -z).
 */
@Composable
fun ARView(modifier: Modifier, session: Session, updateFrame: (Frame) -> Unit) {
    // ARCore gives frames only while the session is resumed: from before the first draw until
    // this view leaves the screen.
    DisposableEffect(session) {
        session.resume()
        onDispose { session.pause() }
    }
    AndroidView(
        modifier = modifier,
        factory = { context ->
            // A new view starts with nothing placed, not with the image an earlier session left.
            placement = null
            object : View(context) {
                override fun onDraw(canvas: Canvas) {
                    updateFrame(session.update())
                    placement?.let { (bitmap, pose) ->
                        val depth = -pose.tz().coerceAtMost(-0.1f)
                        val focal = width / 2f
                        val cx = width / 2f + focal * pose.tx() / depth
                        val cy = height / 2f - focal * pose.ty() / depth
                        val scale = focal / depth / bitmap.width
                        val halfW = bitmap.width * scale / 2f
                        val halfH = bitmap.height * scale / 2f
                        canvas.drawBitmap(bitmap, null, RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH), null)
                    }
                    postInvalidateOnAnimation()
                }
            }
        }
    )
}
