// Stand-in for ARCore's Frame (one camera frame of the real device): holds the trackables that
// Session.update() reports as updated.
package com.google.ar.core

class Frame internal constructor(private val updated: List<Any>) {

    /** The updated trackables of the given type, e.g. Plane::class.java. */
    fun <T> getUpdatedTrackables(type: Class<T>): Collection<T> = updated.filterIsInstance(type)
}
