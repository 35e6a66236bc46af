/*
 * One gear item in a backup: the entity's fields without id, and a photos list in place of the
 * single photoPath.
 */
package com.priredor.musicalgearvault.data

data class VaultBackupItem(
    val itemName: String,
    val category: String,
    val brand: String,
    val model: String,
    val serialNumber: String?,
    val year: Int?,
    val replacementValue: Double,
    val quantity: Int = 1,
    val location: String,
    val notes: String?,
    val photos: List<String>
)
