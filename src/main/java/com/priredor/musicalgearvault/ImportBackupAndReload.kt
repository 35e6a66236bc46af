/*
 * Imports a backup from a URI and, on success, resets the UI and reloads the gear list from the
 * database. A busy message is shown while VaultBackupManager reads the file, and the result is
 * published whether or not the import succeeded. The selection, photo paths and screen are reset
 * before loadGearItems runs, which receives the same callbacks and list so it can refill them.
 */
package com.priredor.musicalgearvault

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.priredor.musicalgearvault.data.AppDatabase
import com.priredor.musicalgearvault.data.BackupOperationResult
import com.priredor.musicalgearvault.data.GearItemEntity
import com.priredor.musicalgearvault.data.VaultBackupManager

internal suspend fun importBackupAndReload(
    context: Context,
    database: AppDatabase,
    sourceUri: Uri,
    backupBusyMessage: (String?) -> Unit,
    backupResult: (BackupOperationResult?) -> Unit,
    selectedItem: (GearItemEntity?) -> Unit,
    selectedPhotoPaths: (List<String>) -> Unit,
    currentScreen: (String) -> Unit,
    sharedPrefs: SharedPreferences,
    selectedItemId: (Int?) -> Unit,
    gearItems: SnapshotStateList<GearItemEntity>
) {
    backupBusyMessage("Importing backup...")

    val result = VaultBackupManager.importBackupFromUri(
        context = context,
        database = database,
        inputUri = sourceUri
    )

    backupBusyMessage(null)
    backupResult(result)

    // On failure the current list, selection and screen are left as they were.
    if (result.success) {
        selectedItem(null)
        selectedPhotoPaths(emptyList())
        currentScreen("Inventory")

        loadGearItems(
            database = database,
            sharedPrefs = sharedPrefs,
            context = context,
            selectedItemId = selectedItemId,
            gearItems = gearItems,
            selectedItem = selectedItem,
            selectedPhotoPaths = selectedPhotoPaths
        )
    }
}
