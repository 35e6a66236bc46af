package com.priredor.musicalgearvault

import android.content.Context
import androidx.compose.runtime.MutableState
import com.priredor.musicalgearvault.data.AppDatabase

/**
 * Creates a temporary inventory PDF and hands it to the share handler, or shows the error message.
 */
internal suspend fun sharePdf(
    appContext: Context,
    database: AppDatabase,
    backupBusyMessage: MutableState<String?>,
    sharePdfResultMessage: MutableState<String?>
) {
    backupBusyMessage.value = "Preparing PDF for sharing..."
    val result = createInventoryPdfTempFile(appContext, database)
    // The busy message is cleared before branching, so it disappears on both success and failure.
    backupBusyMessage.value = null

    // Sharing needs both the success flag and a file; otherwise the second value is shown as the
    // message.
    if (result.first && result.third != null) {
        handleSharePdfReport(
            appContext = appContext,
            sharePdfResultMessage = sharePdfResultMessage,
            pdfFile = result.third!!
        )
    } else {
        sharePdfResultMessage.value = result.second
    }
}
