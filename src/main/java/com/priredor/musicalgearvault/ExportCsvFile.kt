/*
 * Writes the inventory as CSV to the target URI under a busy message, then reports success and a
 * result message from the returned pair.
 */
package com.priredor.musicalgearvault

import android.content.Context
import android.net.Uri
import com.priredor.musicalgearvault.data.AppDatabase

internal suspend fun exportCsvFile(
    database: AppDatabase,
    context: Context,
    targetUri: Uri?,
    backupBusyMessage: (String?) -> Unit,
    csvExportSucceeded: (Boolean?) -> Unit,
    csvExportResultMessage: (String) -> Unit
) {
    backupBusyMessage("Exporting inventory CSV...")

    val result = exportInventoryCsvToUri(
        database = database,
        context = context,
        targetUri = targetUri
    )

    backupBusyMessage(null)
    // first is the success flag and second the message shown to the user.
    csvExportSucceeded(result.first)
    csvExportResultMessage(result.second)
}
