package com.priredor.musicalgearvault

import com.priredor.musicalgearvault.data.AppDatabase

/**
 * Loads the stored photo paths of a single gear item.
 */
internal suspend fun loadPhotoPaths(database: AppDatabase, itemId: Int) =
    database.gearItemDao().getPhotoPathsForGearItem(itemId)
