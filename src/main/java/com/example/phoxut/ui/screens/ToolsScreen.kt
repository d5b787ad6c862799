/*
 * Tool cards for the tools tab, plus the two card composables that HomeScreen reuses.
 * RemoveProcessItem and EffectProcessItem differ only in icon tint, primary against secondary.
 * Both pass through to the private ProcessItem, which makes the whole card the click target and
 * calls process on a tap.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BlurOn
import androidx.compose.material.icons.filled.FilterNone
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
fun ToolsScreen(navController: NavHostController) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Tools", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // Remove and blur both open the bg_removal route with a different mode argument, the same
        // routes that HomeScreen's cards use.
        RemoveProcessItem("remove_bg", Icons.Default.FilterNone, "Remove Background", "Erase background with one tap",
            process = { navController.navigate("bg_removal?mode=remove") })
        RemoveProcessItem("enhance", Icons.Default.AutoAwesome, "Enhance Quality", "Improve clarity and colors",
            process = { navController.navigate("enhance") })
        Text("Effects", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // Opens bg_removal in blur mode, the same destination as HomeScreen's Blur Background
        // card.
        EffectProcessItem("gaussian_blur", Icons.Default.BlurOn, "Gaussian Blur", "Soft blur for all areas",
            process = { navController.navigate("bg_removal?mode=blur") })
    }
}

@Composable
fun RemoveProcessItem(id: String, icon: ImageVector, title: String, subtitle: String, process: () -> Unit) {
    // Primary tint.
    ProcessItem(icon, title, subtitle, MaterialTheme.colorScheme.primary, process)
}

@Composable
fun EffectProcessItem(id: String, icon: ImageVector, title: String, subtitle: String, process: () -> Unit) {
    // Secondary tint, which Theme sets to violet in both schemes.
    ProcessItem(icon, title, subtitle, MaterialTheme.colorScheme.secondary, process)
}

@Composable
private fun ProcessItem(icon: ImageVector, title: String, subtitle: String, tint: Color, process: () -> Unit) {
    // clickable on the Card's modifier makes the whole card, padding included, respond to taps.
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = process)) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // No content description is given; the title text beside the icon names the card.
            Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(32.dp))
            Column(modifier = Modifier.padding(start = 16.dp)) {
                Text(title, fontWeight = FontWeight.Bold)
                Text(subtitle, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
