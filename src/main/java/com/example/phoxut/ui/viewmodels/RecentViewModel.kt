/*
 * Exposes the recent projects from the Room DAO as a StateFlow and deletes entries in a coroutine.
 * Deletion does not change the list here; the view sees only what the DAO flow emits.
 */
package com.example.phoxut.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.phoxut.data.AppDatabase
import com.example.phoxut.data.RecentProjectDao
import com.example.phoxut.data.RecentProjectEntity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * RecentViewModel - ViewModel for recent projects.
 *
 * Exposes the project list from the Room database and handles deletion.
 */
class RecentViewModel(application: Application) : AndroidViewModel(application) {

    private val dao: RecentProjectDao = AppDatabase.getDatabase(application).recentProjectDao()

    /**
     * Upstream collection stops five seconds after the last subscriber leaves, so a quick
     * configuration change keeps the query running. Subscribers see an empty list until the first
     * emission.
     */
    val projects: StateFlow<List<RecentProjectEntity>> = dao.getAllProjects()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    fun deleteProject(project: RecentProjectEntity) {
        viewModelScope.launch {
            dao.deleteProject(project)
        }
    }
}
