/*
 * Saves a recent-project record by building an entity from the given title, type, paths and
 * optional badge, then inserting it through the DAO.
 */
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
        // Nothing is looked up before inserting, so what happens on a duplicate is decided by the
        // DAO's insert.
        dao.insertProject(
            RecentProjectEntity(
                title = title,
                type = type,
                inputPath = inputPath,
                outputPath = outputPath,
                badge = badge
            )
        )
    }
}
