package com.priredor.musicalgearvault

import com.priredor.musicalgearvault.data.AppDatabase

/**
 * Updates an existing item, then saves its photo paths under the item's ID.
 */
internal suspend fun updateGearItemWithPhotos(
    database: AppDatabase,
    draft: GearItemDraft
) {
    val dao = database.gearItemDao()
    dao.updateGearItem(draft.item)
    // Photos are saved under the draft's existing ID, which must already be set.
    savePhotosForItem(dao, draft.item.id, draft.photoPaths)
}
