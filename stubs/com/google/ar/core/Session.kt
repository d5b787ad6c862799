// Stand-in for ARCore's Session: the real one drives the device camera and motion tracking, which
// this machine has not. This one "sees" a single horizontal plane, tracking, 1 m in front of the
// camera (pose 0, 0, -1), and reports it in every frame.
package com.google.ar.core

import android.content.Context

class Session(context: Context) {

    private val plane = Plane(TrackingState.TRACKING, Pose(0f, 0f, -1f))

    @Volatile
    private var closed = false

    fun configure(config: Config) {
        check(!closed) { "Session has been closed" }
    }

    fun update(): Frame {
        check(!closed) { "Session has been closed" }
        return Frame(listOf(plane))
    }

    fun close() {
        closed = true
    }
}
