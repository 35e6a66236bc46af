/*
 * Room DAO covering both tables: item insert, update and delete, plus photo insert, lookup and
 * delete. Every function suspends, so callers run them from coroutines. Items are read sorted by
 * name, and an item's photo paths come back ordered by photo id, which is insertion order. The
 * bulk deletes clear each table with a separate call.
 */
package com.priredor.musicalgearvault.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface GearItemDao {

    /**
     * Returns the SQLite rowid of the new row, which can serve as the gearItemId for its photo
     * rows.
     */
    @Insert
    suspend fun insertGearItem(item: GearItemEntity): Long

    @Update
    suspend fun updateGearItem(item: GearItemEntity)

    /**
     * Deletes by primary key. When foreign keys are on, the CASCADE constraint also removes that
     * item's photos.
     */
    @Delete
    suspend fun deleteGearItem(item: GearItemEntity)

    @Query("SELECT * FROM gear_items ORDER BY itemName ASC")
    suspend fun getAllGearItems(): List<GearItemEntity>

    @Query("DELETE FROM gear_items")
    suspend fun deleteAllGearItems()

    @Insert
    suspend fun insertGearPhotos(photos: List<GearPhotoEntity>)

    /**
     * ORDER BY id returns the paths in the order the photos were inserted, and an item with no
     * photos gives an empty list.
     */
    @Query("SELECT photoPath FROM gear_photos WHERE gearItemId = :gearItemId ORDER BY id ASC")
    suspend fun getPhotoPathsForGearItem(gearItemId: Int): List<String>

    @Query("SELECT * FROM gear_photos")
    suspend fun getAllGearPhotos(): List<GearPhotoEntity>

    @Query("DELETE FROM gear_photos WHERE gearItemId = :gearItemId")
    suspend fun deletePhotosForGearItem(gearItemId: Int)

    @Query("DELETE FROM gear_photos")
    suspend fun deleteAllGearPhotos()
}
