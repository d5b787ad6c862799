// Stand-in for TensorFlow Lite's GpuDelegate: the real delegate runs models through OpenGL/OpenCL
// native code and there is no GPU here, so creating one fails with an exception (never an Error).
// Callers only create it after CompatibilityList says the GPU is supported, which it never does.
package org.tensorflow.lite.gpu

class GpuDelegate(options: Options) {

    init {
        throw IllegalStateException("TensorFlow Lite GPU delegate is not available here (no GPU)")
    }

    fun close() {}

    class Options {
        private var precisionLoss = true
        private var quantizedModels = true

        fun setPrecisionLossAllowed(allowed: Boolean): Options {
            precisionLoss = allowed
            return this
        }

        fun setQuantizedModelsAllowed(allowed: Boolean): Options {
            quantizedModels = allowed
            return this
        }
    }
}
