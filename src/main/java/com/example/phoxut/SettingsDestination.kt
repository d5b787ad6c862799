/*
 * Wraps the settings screen as a callable destination that passes the controller, the dark-mode
 * flag and its toggle callback, all fixed at construction, to SettingsScreen.
 */
package com.example.phoxut

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.phoxut.ui.screens.SettingsScreen

/**
 * isDarkMode is a plain value, so a changed theme only reaches the screen through a newly built
 * instance.
 */
class SettingsDestination(
    private val navController: NavHostController,
    private val isDarkMode: Boolean,
    private val onDarkModeToggle: (Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SettingsScreen(navController, isDarkMode, onDarkModeToggle)
    }
}
