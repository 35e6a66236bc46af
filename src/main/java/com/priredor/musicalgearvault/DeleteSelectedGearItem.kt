/*
 * Deletes one gear item through the database's gear item DAO, suspending until the call returns.
 */
package com.priredor.musicalgearvault

import com.priredor.musicalgearvault.data.AppDatabase
import com.priredor.musicalgearvault.data.GearItemEntity

internal suspend fun deleteSelectedGearItem(
    database: AppDatabase,
    item: GearItemEntity
) {
    database.gearItemDao().deleteGearItem(item)
}
