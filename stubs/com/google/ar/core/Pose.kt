// Stand-in for ARCore's Pose: only the translation (metres, camera looking down -z); the real
// class also carries a rotation, which no caller reads.
package com.google.ar.core

class Pose internal constructor(private val x: Float, private val y: Float, private val z: Float) {
    fun tx(): Float = x
    fun ty(): Float = y
    fun tz(): Float = z
}
