/*
 * Back button for the passport flow that moves the shared state one stage backwards, and leaves
 * the screen only from photo selection.
 */
package com.example.phoxut.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

@Composable
fun PassportBackButton(navController: NavHostController, preset: String?, currentState: MutableState<PassportState>) {
    IconButton(
        onClick = {

            when (currentState.value) {
                // Only the first stage leaves the screen, by popping the navigation back stack.
                PassportState.PHOTO_SELECTION -> navController.popBackStack()
                PassportState.SELECT_SIZE -> currentState.value = PassportState.PHOTO_SELECTION
                PassportState.ADJUSTMENT -> {
                    // A non-null preset skips size selection, so backing out of adjustment returns
                    // straight to photo selection.
                    if (preset != null) {
                        currentState.value = PassportState.PHOTO_SELECTION
                    } else {
                        currentState.value = PassportState.SELECT_SIZE
                    }
                }
                PassportState.PRINT_LAYOUT -> currentState.value = PassportState.ADJUSTMENT
                PassportState.EXPORT -> currentState.value = PassportState.PRINT_LAYOUT
            }
        },
        content = { Icon(Icons.Default.ArrowBack, "Back") }
    )
}
