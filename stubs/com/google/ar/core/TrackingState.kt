// Stand-in for ARCore's TrackingState: the states a tracked thing can be in.
package com.google.ar.core

enum class TrackingState { TRACKING, PAUSED, STOPPED }
