// Stand-in for ARCore's Session: the real one drives the device camera and motion tracking, which
// this machine has not. This one "sees" a single horizontal plane, tracking, 1 m in front of the
// camera (pose 0, 0, -1), and reports it in every frame while the session is resumed.
package com.google.ar.core

import android.content.Context

class Session(context: Context) {

    private val plane = Plane(TrackingState.TRACKING, Pose(0f, 0f, -1f))

    @Volatile
    private var closed = false

    fun configure(config: Config) {
        check(!closed) { "Session has been closed" }
    }

    @Volatile
    private var resumed = false

    fun resume() {
        check(!closed) { "Session has been closed" }
        resumed = true
    }

    fun pause() {
        resumed = false
    }

    // As on a device, only a resumed session has frames.
    fun update(): Frame {
        check(!closed) { "Session has been closed" }
        check(resumed) { "Session is not resumed" }
        return Frame(listOf(plane))
    }

    fun close() {
        closed = true
    }
}
