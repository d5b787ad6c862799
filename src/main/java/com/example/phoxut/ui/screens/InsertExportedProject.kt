package com.example.phoxut.ui.screens

import android.content.Context
import android.net.Uri
import com.example.phoxut.data.AppDatabase
import com.example.phoxut.data.RecentProjectEntity

suspend fun insertExportedProject(context: Context, inputUri: Uri?, successUri: String) {
    val projectDao = AppDatabase.getDatabase(context).recentProjectDao()

    // A null input URI is stored as an empty input path, while the output always holds the
    // exported result.
    projectDao.insertProject(
        RecentProjectEntity(
            title = "Created Passport Photo",
            type = "Passport",
            inputPath = inputUri?.toString() ?: "",
            outputPath = successUri,
            badge = "Ready to Print"
        )
    )
}
