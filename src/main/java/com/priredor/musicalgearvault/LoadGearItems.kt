/*
 * Reads every item and the remembered item id from shared preferences, then loads photos only for
 * that item. It passes the results to applyRefreshedGearItems together with the state list and the
 * setter callbacks.
 */
package com.priredor.musicalgearvault

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.priredor.musicalgearvault.data.AppDatabase
import com.priredor.musicalgearvault.data.GearItemEntity

/**
 * The same file name and key are used by MusicalGearVaultApp, which writes the opened item's id
 * under this key.
 */
internal const val PREFS_NAME = "musical_gear_vault_prefs"
internal const val SELECTED_ITEM_ID_KEY = "selected_item_id"

/**
 * Loads every item and restores the remembered selection, if its item still exists, with its
 * photos.
 */
internal suspend fun loadGearItems(
    database: AppDatabase,
    sharedPrefs: SharedPreferences,
    context: Context,
    selectedItemId: (Int?) -> Unit,
    gearItems: SnapshotStateList<GearItemEntity>,
    selectedItem: (GearItemEntity?) -> Unit,
    selectedPhotoPaths: (List<String>) -> Unit
) {
    val loadedItems = database.gearItemDao().getAllGearItems()
    // Generated ids start at 1, so 0 means nothing was remembered.
    val rememberedId = sharedPrefs.getInt(SELECTED_ITEM_ID_KEY, 0)
    val loadedSelectedItem = loadedItems.firstOrNull { it.id == rememberedId }
    // When no item matches, as after a delete, the photo list is empty and no photo query runs.
    val loadedPhotos = loadedSelectedItem?.let { loadPhotoPaths(database, it.id) }.orEmpty()
    applyRefreshedGearItems(
        gearItems = gearItems,
        loadedItems = loadedItems,
        loadedSelectedItem = loadedSelectedItem,
        loadedPhotos = loadedPhotos,
        selectedItem = selectedItem,
        selectedItemId = selectedItemId,
        selectedPhotoPaths = selectedPhotoPaths
    )
}
