// Stand-in for TensorFlow Lite's GPU CompatibilityList: this machine has no GPU, so no device is
// ever reported as supporting the GPU delegate.
package org.tensorflow.lite.gpu

class CompatibilityList {
    val isDelegateSupportedOnThisDevice: Boolean
        get() = false

    fun close() {}
}
