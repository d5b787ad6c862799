/*
 * A row of recent_projects, where id 0 lets Room assign a key on insert and timestamp defaults to
 * creation time, which orders the DAO's list.
 */
package com.example.phoxut.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recent_projects")
data class RecentProjectEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val title: String,
    val type: String,
    val inputPath: String,
    val outputPath: String, // Where it was saved
    val timestamp: Long = System.currentTimeMillis(),
    val badge: String? = null,
    val metadata: String? = null
)
