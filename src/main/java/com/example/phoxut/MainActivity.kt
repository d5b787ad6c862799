/*
 * Starts the Compose UI drawn edge to edge, keeping one dark-mode flag that selects the theme and
 * is handed to MainApp, which changes it through the toggle callback.
 */
package com.example.phoxut

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.example.phoxut.ui.theme.PhoxutTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // Held with remember only, so the flag starts false again whenever the activity is
            // recreated.
            var isDarkMode by remember { mutableStateOf(false) }

            PhoxutTheme(darkTheme = isDarkMode) {
                MainApp(
                    isDarkMode = isDarkMode,
                    onDarkModeToggle = { isDarkMode = it }
                )
            }
        }
    }
}
