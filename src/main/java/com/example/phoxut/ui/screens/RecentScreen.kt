/*
 * Shows the projects that RecentViewModel exposes as a flow, one card each with title, type, save
 * time and an optional badge. Each card has a delete button that hands the project back to the
 * view model. The list redraws whenever the flow emits, so a deletion appears once the flow
 * reflects it.
 */
package com.example.phoxut.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.example.phoxut.ui.viewmodels.RecentViewModel
import java.text.DateFormat
import java.util.Date

@Composable
fun RecentScreen(navController: NavHostController, viewModel: RecentViewModel = viewModel()) {
    // Collection pauses while the lifecycle is below STARTED, so no updates are read while the
    // screen is in the background.
    val projects by viewModel.projects.collectAsStateWithLifecycle()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Text("Recent", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold) }
        // An empty list shows a hint row instead of cards, and the header stays either way.
        if (projects.isEmpty()) {
            item { Text("No projects yet. Edits you save show up here.") }
        }
        // Keyed by id, so each card keeps its own slot and state when an item above it is deleted.
        items(projects, key = { it.id }) { project ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(project.title, fontWeight = FontWeight.Bold)
                        Text(project.type, style = MaterialTheme.typography.bodySmall)
                        // timestamp is read as epoch milliseconds and formatted in the device's
                        // default locale and time zone.
                        Text(DateFormat.getDateTimeInstance().format(Date(project.timestamp)), style = MaterialTheme.typography.bodySmall)
                        // There is no badge line when badge is null.
                        project.badge?.let { Text(it, color = MaterialTheme.colorScheme.secondary) }
                    }
                    // Deletes at once, with no confirmation.
                    IconButton(onClick = { viewModel.deleteProject(project) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete ${project.title}")
                    }
                }
            }
        }
    }
}
