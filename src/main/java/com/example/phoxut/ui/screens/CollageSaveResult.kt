package com.example.phoxut.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.navigation.NavHostController

// Reports the outcome of saving a collage and leaves the screen when it was saved.
internal fun CollageSaveResult(
    savedUri: String?,
    context: Context,
    navController: NavHostController
): Any =
    if (savedUri != null) {
        Toast.makeText(context, "Advanced Collage saved to gallery!", Toast.LENGTH_SHORT).show()
        // The Boolean from popBackStack is the result here, while the failure branch gives Unit,
        // hence the Any return type.
        navController.popBackStack()
    } else {
        Toast.makeText(context, "Failed to save collage", Toast.LENGTH_SHORT).show()
    }
