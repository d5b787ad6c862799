package com.example.phoxut.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun BgRemovalScreen(navController: NavHostController, imageUri: String?, mode: String) {
    Text("Background Removal")
}
