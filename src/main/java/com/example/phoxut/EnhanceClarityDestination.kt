/*
 * Wraps the clarity-enhancement screen as a callable destination that reads the image argument
 * from the back-stack entry and composes EnhanceClarityScreen.
 */
package com.example.phoxut

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.phoxut.ui.screens.EnhanceClarityScreen

class EnhanceClarityDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // This is null when there are no arguments or no "imageUri" key, and the screen receives
        // that null.
        val imageUri = backStackEntry.arguments?.getString("imageUri")
        EnhanceClarityScreen(navController, imageUri)
    }
}
