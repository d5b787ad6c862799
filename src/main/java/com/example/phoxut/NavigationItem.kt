/*
 * Plain value pairing a title, route string and vector icon.
 */
package com.example.phoxut

import androidx.compose.ui.graphics.vector.ImageVector

data class NavigationItem(
    val title: String,
    val route: String,
    val icon: ImageVector,
)
