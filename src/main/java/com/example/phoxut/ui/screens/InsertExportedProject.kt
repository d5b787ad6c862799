package com.example.phoxut.ui.screens

import android.content.Context
import android.net.Uri
import com.example.phoxut.data.AppDatabase
import com.example.phoxut.data.RecentProjectEntity

suspend fun insertExportedProject(context: Context, inputUri: Uri?, successUri: String) {
    val projectDao = AppDatabase.getDatabase(context).recentProjectDao()

    // A null input URI is stored as an empty file URI, while the thumbnail always holds the
    // exported result.
    projectDao.insertProject(
        RecentProjectEntity(
            fileName = "Created Passport Photo",
            templateTitle = "Passport",
            fileUri = inputUri?.toString() ?: "",
            thumbnailUri = successUri,
            statusText = "Ready to Print"
        )
    )
}
