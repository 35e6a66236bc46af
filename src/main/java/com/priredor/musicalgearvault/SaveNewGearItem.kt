package com.priredor.musicalgearvault

import com.priredor.musicalgearvault.data.AppDatabase

/**
 * Inserts a new item first so its generated ID can be used for child photo rows.
 */
internal suspend fun saveNewGearItem(database: AppDatabase, draft: GearItemDraft) {
    val dao = database.gearItemDao()
    // The Long row ID from the insert is narrowed to Int.
    val insertedItemId = dao.insertGearItem(draft.item).toInt()
    savePhotosForItem(dao, insertedItemId, draft.photoPaths)
}
