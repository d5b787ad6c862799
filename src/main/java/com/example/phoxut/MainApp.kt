/*
 * Builds the app's navigation: a Scaffold with a bottom bar, and a NavHost that maps each route
 * string to a destination. Each destination object is built from the nav controller and then
 * called with the composable's scope and back stack entry; settings also receives the dark-mode
 * flag and its toggle, which are held above MainApp. Tool routes declare their query parameters as
 * optional nullable strings, so they can be opened bare or with an image URI. The current route is
 * read from the back stack as state, so the bar's visibility and its selected item recompose on
 * every navigation.
 */
package com.example.phoxut

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.phoxut.ui.screens.ResultScreen

/**
 * List order is the order of the bar items. Each route must equal its NavHost route string
 * exactly, because bar visibility and selection compare against the destination's route.
 */
private val navigationItems = listOf(
    NavigationItem("Home", "home", Icons.Default.Home),
    NavigationItem("Tools", "tools", Icons.Default.Build),
    NavigationItem("Recent", "recent", Icons.Default.History),
    NavigationItem("Settings", "settings", Icons.Default.Settings)
)

/**
 * Each name becomes a nullable string argument that defaults to null. A route such as "enhance"
 * with no query part still matches, and the screen then reads null for imageUri.
 */
private fun optionalArguments(vararg names: String) = names.map {
    navArgument(it) { type = NavType.StringType; nullable = true; defaultValue = null }
}

@Composable
fun MainApp(isDarkMode: Boolean, onDarkModeToggle: (Boolean) -> Unit) {
    val navController = rememberNavController()
    // This is the destination's route pattern, such as "enhance?imageUri={imageUri}", not the
    // filled-in path. That is why tool routes never match a bar item. It is null until the graph
    // has a current entry.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

    Scaffold(
        bottomBar = {
            // The bar belongs to the four top-level screens; tool screens bring their own top bar.
            if (navigationItems.any { it.route == currentRoute }) {
                NavigationBar {
                    navigationItems.forEach { item ->
                        NavigationBarItem(
                            selected = currentRoute == item.route,
                            onClick = {
                                navController.navigate(item.route) {
                                    // Everything above home is popped before the tab is pushed.
                                    // For example, home → tools → recent leaves only home and
                                    // recent on the stack, and Back from any tab returns to home.
                                    popUpTo("home")
                                    // Tapping the tab that is already showing reuses its entry
                                    // instead of stacking a second copy.
                                    launchSingleTop = true
                                }
                            },
                            icon = { Icon(item.icon, contentDescription = null) },
                            label = { Text(item.title) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = "home", modifier = Modifier.padding(padding)) {
            // `this` is the AnimatedContentScope that the composable lambda receives, and `it` is
            // the NavBackStackEntry. Each destination is built and invoked with both.
            composable("home") { HomeDestination(navController)(this, it) }
            composable("tools") { ToolsDestination(navController)(this, it) }
            composable("recent") { RecentDestination(navController)(this, it) }
            // Settings gets the theme flag and toggle, so its switch changes the dark mode held by
            // MainApp's caller.
            composable("settings") { SettingsDestination(navController, isDarkMode, onDarkModeToggle)(this, it) }
            composable("about") { AboutUsDestination(navController)(this, it) }
            composable("terms") { TermsDestination(navController)(this, it) }
            // Both query parameters are optional. For example, navigating to
            // "bg_removal?mode=blur" gives imageUri null and mode "blur".
            composable(
                "bg_removal?imageUri={imageUri}&mode={mode}",
                arguments = optionalArguments("imageUri", "mode")
            ) { BgRemovalDestination(navController)(this, it) }
            composable("enhance?imageUri={imageUri}", arguments = optionalArguments("imageUri")) {
                EnhanceClarityDestination(navController)(this, it)
            }
            composable("add_text") { AddTextDestination(navController)(this, it) }
            composable("merge") { MergePhotosDestination(navController)(this, it) }
            composable("batch") { BatchProcessDestination(navController)(this, it) }
            composable(
                "passport?imageUri={imageUri}&preset={preset}",
                arguments = optionalArguments("imageUri", "preset")
            ) { PassportMakerDestination(navController)(this, it) }
            // The id is a required path segment. With no argument type declared, it is read back
            // as a string.
            composable("result/{id}") { ResultScreen(navController, it.arguments?.getString("id")) }
        }
    }
}
