/*
 * Wraps the background-removal screen as a callable destination that reads its string inputs from
 * the back-stack entry's arguments before composing BgRemovalScreen.
 */
package com.example.phoxut

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.phoxut.ui.screens.BgRemovalScreen

class BgRemovalDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // This is null when there are no arguments or no "imageUri" key, and the null is passed on
        // unchanged.
        val imageUri = backStackEntry.arguments?.getString("imageUri")
        // A missing mode becomes "remove".
        val mode = backStackEntry.arguments?.getString("mode") ?: "remove"
        BgRemovalScreen(navController, imageUri, mode)
    }
}
