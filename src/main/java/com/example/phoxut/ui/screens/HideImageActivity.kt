package com.example.phoxut.ui.screens

import android.content.Context
import android.net.Uri
import com.example.phoxut.data.AppDatabase
import com.example.phoxut.data.repository.ProjectRepository

object HideImageActivity {

    /**
     * Called after an edited image was saved: records it as a Recent project.
     */
    suspend fun handlePostEditingSave(context: Context, originalUri: Uri?, newFilePath: String) {
        ProjectRepository(AppDatabase.getDatabase(context).recentProjectDao()).saveProject(
            title = "Enhanced Photo",
            type = "Enhance",
            inputPath = originalUri?.toString() ?: "",
            outputPath = newFilePath
        )
    }
}
