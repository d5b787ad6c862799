/*
 * Shows a static About screen with a top bar whose back arrow returns to the previous screen.
 * Below the bar is a scrolling list that alternates AboutSectionTitle and AboutSectionContent
 * items, so every heading and every paragraph shares one style.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutUsScreen(navController: NavController) {
    // The padding that Scaffold passes down is the space the top bar occupies. The list applies it
    // before its own 16dp inset so the first heading is not drawn under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("About Us") },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        // Tapping the arrow calls navigateUp to leave for the previous
                        // destination. The screen holds no state, so leaving needs no cleanup.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    titleContentColor = MaterialTheme.colorScheme.onBackground
                )
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
        ) {
            // Each heading and each paragraph is its own lazy item, so a new section needs one
            // title item followed by one content item.
            item { AboutSectionTitle("What Phoxut does") }
            item { AboutSectionContent("Phoxut is a photo editor: remove or blur a background, erase and restore by hand, enhance clarity, add text, merge photos into a collage, make passport photos and process many photos at once.") }
            item { AboutSectionTitle("Your photos stay with you") }
            item { AboutSectionContent("Every edit runs on this device. Your images are not uploaded; results are saved to your gallery only when you choose to save.") }
            item { AboutSectionTitle("Recent projects") }
            item { AboutSectionContent("Saved edits are listed under Recent, where you can delete them at any time.") }
        }
    }
}

@Composable
fun AboutSectionTitle(title: String) {
    // The 24dp gap above every heading, the first included, separates the sections. The 8dp gap
    // below keeps the heading close to its paragraph.
    Spacer(Modifier.height(24.dp))
    Text(
        text = "## $title",
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.secondary
    )
    Spacer(Modifier.height(8.dp))
}

@Composable
fun AboutSectionContent(content: String) {
    // A 22sp line height over 15sp text leaves extra room between the wrapped lines of the longer
    // paragraphs.
    Text(
        content,
        fontSize = 15.sp,
        color = MaterialTheme.colorScheme.onBackground,
        lineHeight = 22.sp
    )
}
