package com.example.phoxut.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Changing the entity needs a version bump and migration; no schema file is exported.
 */
@Database(entities = [RecentProjectEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun recentProjectDao(): RecentProjectDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // An existing instance is returned without locking; building happens under the lock,
            // once, by whichever caller finds no instance there.
            return INSTANCE ?: synchronized(this) {
                // Application context keeps the singleton from holding an activity.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "phoxut_database"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
