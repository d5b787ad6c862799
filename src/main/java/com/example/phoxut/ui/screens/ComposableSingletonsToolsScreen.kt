package com.example.phoxut.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BlurOn
import androidx.compose.material.icons.filled.FilterNone
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas for the tools screen, keyed by their group keys.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ToolsScreenKt` {
  /**
   * The integer is this lambda's group key and must stay stable across recompositions; false
   * leaves the lambda untracked, so it is built once and shared.
   */
  internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(
      -147997655, false, { composer: Composer, changed: Int ->
    if ((changed and 3) != 2 || !composer.skipping) {
      // Passing changed as 0 claims nothing about argument stability, so the item compares its own
      // arguments.
      RemoveProcessItem("remove_bg", Icons.Default.FilterNone, "Remove Background", "Erase background with one tap",
          process = {}, composer = composer, changed = (0))
    } else {
      // Reached only when the low two bits of changed equal 2 and the composer permits skipping.
      composer.skipToGroupEnd()
    }
  }) as (Composer, Int) -> Unit

  internal val lambda_2: (Composer, Int) -> Unit = composableLambdaInstance(
      12380556, false, { composer: Composer, changed: Int ->
    if ((changed and 3) != 2 || !composer.skipping) {
      RemoveProcessItem("enhance", Icons.Default.AutoAwesome, "Enhance Quality", "Improve clarity and colors",
          process = {}, composer = composer, changed = (0))
    } else {
      composer.skipToGroupEnd()
    }
  }) as (Composer, Int) -> Unit

  internal val lambda_3: (Composer, Int) -> Unit = composableLambdaInstance(
      -1200016446, false, { composer: Composer, changed: Int ->
    if ((changed and 3) != 2 || !composer.skipping) {
      EffectProcessItem("gaussian_blur", Icons.Default.BlurOn, "Gaussian Blur", "Soft blur for all areas", process =
          {}, composer = composer, changed = (0))
    } else {
      composer.skipToGroupEnd()
    }
  }) as (Composer, Int) -> Unit
}
