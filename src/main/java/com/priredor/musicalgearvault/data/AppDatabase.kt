/*
 * Room database holding gear items and their photos at schema version 3, reached through one DAO.
 */
package com.priredor.musicalgearvault.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [GearItemEntity::class, GearPhotoEntity::class],
    version = 3,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun gearItemDao(): GearItemDao
}
