/*
 * Writes the inventory as PDF to the target URI under a busy message, then reports the returned
 * success flag and message through callbacks.
 */
package com.priredor.musicalgearvault

import android.content.Context
import android.net.Uri
import com.priredor.musicalgearvault.data.AppDatabase

internal suspend fun exportPdfFile(
    targetUri: Uri?,
    backupBusyMessage: (String?) -> Unit,
    context: Context,
    database: AppDatabase,
    pdfExportSucceeded: (Boolean?) -> Unit,
    pdfExportResultMessage: (String) -> Unit
) {
    backupBusyMessage("Exporting inventory PDF...")

    // targetUri may be null and is passed through unchanged to exportInventoryPdfToUri.
    val result = exportInventoryPdfToUri(
        context = context,
        database = database,
        targetUri = targetUri
    )

    backupBusyMessage(null)
    pdfExportSucceeded(result.first)
    pdfExportResultMessage(result.second)
}
