// Stand-in for TensorFlow Lite's Interpreter: the real runtime is Android native code that cannot
// run on this machine, so building an interpreter fails with an exception (never an Error) and
// callers take their no-model path.
package org.tensorflow.lite

import java.nio.ByteBuffer
import org.tensorflow.lite.gpu.GpuDelegate

class Interpreter(model: ByteBuffer, options: Options) {

    init {
        throw IllegalStateException(
            "TensorFlow Lite runtime is not available here; cannot load a ${model.capacity()}-byte model"
        )
    }

    /** Would run the model on [input] and write into [output]; never reached, see init. */
    fun run(input: Any, output: Any) {
        throw IllegalStateException("TensorFlow Lite runtime is not available here")
    }

    fun close() {}

    class Options {
        private var threads = -1
        private val delegates = mutableListOf<GpuDelegate>()

        fun setNumThreads(numThreads: Int): Options {
            threads = numThreads
            return this
        }

        fun addDelegate(delegate: GpuDelegate): Options {
            delegates.add(delegate)
            return this
        }
    }
}
