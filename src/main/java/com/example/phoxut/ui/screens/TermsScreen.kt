/*
 * Shows a fixed terms page: a top bar whose back arrow navigates up, then a scrolling list of
 * numbered headings and paragraphs. SectionTitle and SectionContent are the shared pieces each
 * list item calls, and SectionTitle supplies the spacing between sections. All text is hard-coded,
 * and colours come from the current MaterialTheme scheme.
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

/**
 * The opt-in is required because Material3 marks TopAppBar as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TermsScreen(navController: NavController) {
    // Scaffold hands its content the space taken by the top bar as padding, and the list applies
    // it before its own 20.dp side margin so the first heading is not drawn under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Terms") },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        // The auto-mirrored arrow flips to point right in right-to-left layouts.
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
                .padding(horizontal = 20.dp)
        ) {
            // Every heading and paragraph is its own lazy item, so each is composed only when it
            // scrolls into view.
            item {
                Text(
                    "Terms and Conditions",
                    color = MaterialTheme.colorScheme.secondary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Each section is a title item followed by a content item; the number is part of the
            // title string, so adding or removing a section means renumbering the later titles by
            // hand.
            item { SectionTitle("1. User Responsibility") }
            item { SectionContent("You are fully responsible for any images uploaded, edited, or shared.") }

            item { SectionTitle("2. Content Ownership") }
            item { SectionContent("You must own or have permission to use the images you upload.") }

            item { SectionTitle("3. Misuse of Tool") }
            item { SectionContent("You must not use the tool for harmful, illegal, or misleading purposes.") }

            item { SectionTitle("4. Data & Privacy") }
            // These statements are displayed text only; nothing on this screen carries them out.
            item { SectionContent("We do not permanently store your personal images. Data is only processed for editing and then deleted. No images are saved without your action.") }

            item { SectionTitle("5. AI Usage") }
            item { SectionContent("AI-generated results may vary. The user is responsible for final usage.") }

            item { SectionTitle("6. Service Availability") }
            item { SectionContent("The service is provided as-is. Uninterrupted operation is not guaranteed.") }

            item { SectionTitle("7. Limitation of Liability") }
            item { SectionContent("The developer is not responsible for any loss, damage, or misuse resulting from the use of this tool beyond what the law allows.") }

            item { SectionTitle("8. Changes to Terms") }
            item { SectionContent("These terms may be updated at any time. Continued use means you accept updated terms.") }

            item { SectionTitle("9. Developer Contact") }
            item { SectionContent("For support, please contact us via the Contact Us section in Settings.") }

            // The trailing spacer keeps the last paragraph clear of the bottom edge.
            item { Spacer(modifier = Modifier.height(40.dp)) }
        }
    }
}

/**
 * Puts 20.dp above and 8.dp below each heading, so all gaps between sections come from this
 * function.
 */
@Composable
fun SectionTitle(title: String) {
    Spacer(modifier = Modifier.height(20.dp))
    Text(
        text = "## $title",
        color = MaterialTheme.colorScheme.secondary,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
    Spacer(modifier = Modifier.height(8.dp))
}

@Composable
fun SectionContent(content: String) {
    // A 22.sp line height on 15.sp text gives about 1.47 line spacing when paragraphs wrap.
    Text(
        text = content,
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 15.sp,
        lineHeight = 22.sp
    )
}
