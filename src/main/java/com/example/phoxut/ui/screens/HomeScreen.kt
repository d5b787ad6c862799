/*
 * Lists the editing tools as cards under an app title, and tapping a card navigates to that tool's
 * route. Each card comes from one HomeTool entry, so adding a tool means adding a row to homeTools
 * with a route the navigation graph accepts.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.BlurOn
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.DynamicFeed
import androidx.compose.material.icons.filled.FilterNone
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/**
 * One card's data: id, icon, title and subtitle go to RemoveProcessItem, and route is passed to
 * navigate unchanged. Three tools share the bg_removal route and differ only in its mode query
 * argument.
 */
private data class HomeTool(val id: String, val icon: ImageVector, val title: String, val subtitle: String, val route: String)

/**
 * The order of this list is the order of the cards on screen.
 */
private val homeTools = listOf(
    HomeTool("remove_bg", Icons.Default.FilterNone, "Remove Background", "Cut out the subject", "bg_removal?mode=remove"),
    HomeTool("blur_bg", Icons.Default.BlurOn, "Blur Background", "Keep the subject sharp", "bg_removal?mode=blur"),
    HomeTool("manual_erase", Icons.Default.Brush, "Manual Erase", "Erase and restore by hand", "bg_removal?mode=manual"),
    HomeTool("enhance", Icons.Default.AutoFixHigh, "Enhance Clarity", "Sharpen details", "enhance"),
    HomeTool("add_text", Icons.Default.TextFields, "Add Text", "Write on your photo", "add_text"),
    HomeTool("merge", Icons.Default.Collections, "Merge Photos", "Build a collage", "merge"),
    HomeTool("passport", Icons.Default.Badge, "Passport Maker", "Print-ready ID photos", "passport"),
    HomeTool("batch", Icons.Default.DynamicFeed, "Batch Processing", "Many photos at once", "batch")
)

@Composable
fun HomeScreen(navController: NavHostController) {
    /**
     * Lazy, so only the visible cards are composed. The 12dp spacing separates the title from the
     * first card and each card from the next.
     */
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The title is the first list item, so it scrolls away with the cards.
        item { Text("Phoxut", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold) }
        // Every tool goes through RemoveProcessItem, so every icon takes the primary colour tint.
        items(homeTools) { tool ->
            RemoveProcessItem(tool.id, tool.icon, tool.title, tool.subtitle, process = { navController.navigate(tool.route) })
        }
    }
}
