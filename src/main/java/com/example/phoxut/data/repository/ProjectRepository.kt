package com.example.phoxut.data.repository

import com.example.phoxut.data.RecentProjectDao
import com.example.phoxut.data.RecentProjectEntity

class ProjectRepository(
    private val dao: RecentProjectDao
) {

    suspend fun saveProject(
        title: String,
        type: String,
        inputPath: String,
        outputPath: String,
        badge: String? = null
    ) {
        // The badge is stored as thumbnailPath, so a null badge leaves no thumbnail path, and type
        // is stored as editToolType.
        dao.insertProject(
            RecentProjectEntity(
                title = title,
                editToolType = type,
                inputPath = inputPath,
                outputPath = outputPath,
                thumbnailPath = badge
            )
        )
    }
}
