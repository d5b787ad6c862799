/*
 * Room data access for the recent_projects table: a live newest-first list plus insert, delete and
 * clear operations.
 */
package com.example.phoxut.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentProjectDao {
    /**
     * Emits again on every table change.
     */
    @Query("SELECT * FROM recent_projects ORDER BY timestamp DESC")
    fun getAllProjects(): Flow<List<RecentProjectEntity>>

    /**
     * A row with a matching id is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProject(project: RecentProjectEntity)
    
    @Delete
    suspend fun deleteProject(project: RecentProjectEntity)

    @Query("DELETE FROM recent_projects")
    suspend fun deleteAll()
}
