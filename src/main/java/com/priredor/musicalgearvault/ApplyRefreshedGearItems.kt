/*
 * Replaces the observable gear list with freshly loaded items and passes the loaded selection, its
 * id and its photo paths to the setter callbacks.
 */
package com.priredor.musicalgearvault

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.priredor.musicalgearvault.data.GearItemEntity

internal fun applyRefreshedGearItems(
    gearItems: SnapshotStateList<GearItemEntity>,
    loadedItems: List<GearItemEntity>,
    loadedSelectedItem: GearItemEntity?,
    loadedPhotos: List<String>,
    selectedItem: (GearItemEntity?) -> Unit,
    selectedItemId: (Int?) -> Unit,
    selectedPhotoPaths: (List<String>) -> Unit
) {
    gearItems.clear()
    gearItems.addAll(loadedItems)
    selectedItem(loadedSelectedItem)
    // A null selection yields a null selected id.
    selectedItemId(loadedSelectedItem?.id)
    selectedPhotoPaths(loadedPhotos)
}
