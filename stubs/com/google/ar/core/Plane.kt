// Stand-in for ARCore's Plane (a surface the real device finds in camera images): a fixed plane
// with a tracking state and a centre pose.
package com.google.ar.core

class Plane internal constructor(
    val trackingState: TrackingState,
    val centerPose: Pose
)
