package com.example.phoxut.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun PassportMakerScreen(navController: NavHostController, imageUri: String?, preset: String?) {
    Text("Passport Maker")
}
