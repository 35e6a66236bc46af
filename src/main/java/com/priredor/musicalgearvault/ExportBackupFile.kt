/*
 * Exports the vault backup to a caller-chosen URI, showing a busy message while VaultBackupManager
 * writes it, then clearing the message and publishing the result.
 */
package com.priredor.musicalgearvault

import android.content.Context
import android.net.Uri
import com.priredor.musicalgearvault.data.AppDatabase
import com.priredor.musicalgearvault.data.BackupOperationResult
import com.priredor.musicalgearvault.data.VaultBackupManager

internal suspend fun exportBackupFile(
    context: Context,
    database: AppDatabase,
    targetUri: Uri,
    backupBusyMessage: (String?) -> Unit,
    backupResult: (BackupOperationResult?) -> Unit
) {
    backupBusyMessage("Exporting backup...")

    val result = VaultBackupManager.exportBackupToUri(
        context = context,
        database = database,
        outputUri = targetUri
    )

    // Passing null hides the busy message before the result is handed over.
    backupBusyMessage(null)
    backupResult(result)
}
