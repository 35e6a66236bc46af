package com.priredor.musicalgearvault

import com.priredor.musicalgearvault.data.GearItemDao
import com.priredor.musicalgearvault.data.GearPhotoEntity

/**
 * Replaces the photo rows of an item with the given paths, kept in their order.
 */
internal suspend fun savePhotosForItem(dao: GearItemDao, itemId: Int, photoPaths: List<String>) {
    dao.deletePhotosForGearItem(itemId)
    if (photoPaths.isNotEmpty()) {
        dao.insertGearPhotos(photoPaths.map { GearPhotoEntity(gearItemId = itemId, photoPath = it) })
    }
}
