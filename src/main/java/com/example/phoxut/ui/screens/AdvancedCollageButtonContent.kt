/*
 * Draws the inside of a button laid out in a row: a 24 dp white progress spinner while the shared
 * processing flag is true, otherwise a sparkle icon, a 12 dp gap and a bold label.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.phoxut.ui.theme.White

internal class AdvancedCollageButtonContent(
    private val isProcessing: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading the state's value during composition subscribes this call, so a change to the
        // flag elsewhere swaps spinner and label on the next recomposition.
        if (isProcessing.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = White
            )
        } else {
            Icon(imageVector = Icons.Default.AutoAwesome, contentDescription = null)
            Spacer(modifier = Modifier.width(12.dp))
            Text("CREATE ADVANCED COLLAGE", fontWeight = FontWeight.ExtraBold)
        }
    }
}
