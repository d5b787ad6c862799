/*
 * Wraps the passport-maker screen as a callable destination that reads image and preset arguments
 * from the back-stack entry before composing PassportMakerScreen.
 */
package com.example.phoxut

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.phoxut.ui.screens.PassportMakerScreen

class PassportMakerDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val imageUri = backStackEntry.arguments?.getString("imageUri")
        // Unlike the mode in background removal, a missing preset has no default here and stays
        // null.
        val preset = backStackEntry.arguments?.getString("preset")
        PassportMakerScreen(navController, imageUri, preset)
    }
}
