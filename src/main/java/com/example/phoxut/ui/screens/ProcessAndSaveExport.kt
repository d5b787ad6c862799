/*
 * Shows a short success toast, then pops the navigation back stack and returns whether a screen
 * was popped.
 */
package com.example.phoxut.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.navigation.NavHostController

suspend fun processAndSaveExport(context: Context, navController: NavHostController): Boolean {
    Toast.makeText(context, "Exported Successfully!", Toast.LENGTH_SHORT).show()
    return navController.popBackStack()
}
