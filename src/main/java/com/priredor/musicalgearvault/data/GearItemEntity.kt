/*
 * Room row for one piece of gear in gear_items; optional details are nullable and default to null,
 * and quantity defaults to 1.
 */
package com.priredor.musicalgearvault.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "gear_items")
data class GearItemEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    val itemName: String,
    val category: String,
    val brand: String,
    val model: String,
    val serialNumber: String? = null,
    val year: Int? = null,
    val replacementValue: Double,
    val quantity: Int = 1,
    val location: String,
    val notes: String? = null,
    val photoPath: String? = null // Stores the local file URI/path of the photo
)
