/*
 * Wraps the terms screen as a callable destination whose invoke composes TermsScreen with the
 * navigation controller captured at construction.
 */
package com.example.phoxut

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.phoxut.ui.screens.TermsScreen

class TermsDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Only the controller is forwarded to the screen.
        TermsScreen(navController)
    }
}
