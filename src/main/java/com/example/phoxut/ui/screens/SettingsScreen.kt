/*
 * A settings page with a dark mode switch and links to the about and terms routes. It keeps no
 * state of its own: the caller owns isDarkMode and must recompose with the new value for the
 * switch to move.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

@Composable
fun SettingsScreen(navController: NavHostController, isDarkMode: Boolean, onDarkModeToggle: (Boolean) -> Unit) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Settings", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Dark mode", modifier = Modifier.weight(1f))
            // onDarkModeToggle receives the new checked value, and the switch keeps showing
            // isDarkMode until the caller changes it.
            Switch(checked = isDarkMode, onCheckedChange = onDarkModeToggle)
        }
        HorizontalDivider()
        // clickable comes before padding, so the whole padded row is the tap target.
        Text("About Us", modifier = Modifier.fillMaxWidth().clickable { navController.navigate("about") }.padding(vertical = 16.dp))
        HorizontalDivider()
        Text("Terms and Conditions", modifier = Modifier.fillMaxWidth().clickable { navController.navigate("terms") }.padding(vertical = 16.dp))
    }
}
