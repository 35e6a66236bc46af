/*
 * Room row in gear_photos that ties one photo path to a gear item's id.
 */
package com.priredor.musicalgearvault.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gear_photos")
data class GearPhotoEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val gearItemId: Int,
    val photoPath: String
)
