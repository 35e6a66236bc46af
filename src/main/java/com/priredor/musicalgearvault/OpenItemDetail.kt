/*
 * Records the chosen item and its id, loads its photo paths from the database, then switches the
 * screen to Detail.
 */
package com.priredor.musicalgearvault

import androidx.compose.runtime.MutableState
import com.priredor.musicalgearvault.data.AppDatabase
import com.priredor.musicalgearvault.data.GearItemEntity

/**
 * Fetches selected item photos and navigates to the detail screen.
 */
internal suspend fun openItemDetail(
    item: GearItemEntity,
    database: AppDatabase,
    selectedItemId: MutableState<Int?>,
    selectedItem: MutableState<GearItemEntity?>,
    selectedPhotoPaths: MutableState<List<String>>,
    currentScreenName: MutableState<String>
) {
    selectedItemId.value = item.id
    selectedItem.value = item
    selectedPhotoPaths.value = loadPhotoPaths(database, item.id)
    // Switched last, so the screen changes only after the photos have loaded.
    currentScreenName.value = "Detail"
}
