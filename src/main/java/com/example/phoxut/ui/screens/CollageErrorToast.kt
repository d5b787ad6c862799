/*
 * Pops a short toast with the exception's message; a null message shows as "null".
 */
package com.example.phoxut.ui.screens

import android.content.Context
import android.widget.Toast

internal fun CollageErrorToast(
    context: Context,
    e: Exception
) {
    Toast.makeText(context, "Collage Error: ${e.message}", Toast.LENGTH_SHORT).show()
}
