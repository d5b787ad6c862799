package com.example.phoxut.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
 * The back button pops this screen with navigateUp, so it returns to whichever screen opened it.
 */
@Composable
fun AboutUsScreen(navController: NavController) {
    // Scaffold's inner padding is applied before the extra 16dp so the list starts below the top
    // bar, then gets its own margin.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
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
        }
    }
}

/**
 * Emits its children straight into the caller's layout, adding 24dp above and 8dp below; the "## "
 * prefix is shown literally.
 */
@Composable
fun AboutSectionTitle(title: String) {
    Spacer(Modifier.height(24.dp))
    Text(
        text = "## $title",
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.secondary
    )
    Spacer(Modifier.height(8.dp))
}

/**
 * A 22sp line height on 15sp text gives multi-line paragraphs extra spacing.
 */
@Composable
fun AboutSectionContent(content: String) {
    Text(
        content,
        fontSize = 15.sp,
        color = MaterialTheme.colorScheme.onBackground,
        lineHeight = 22.sp
    )
}
