package com.priredor.musicalgearvault

import android.content.Context
import androidx.compose.runtime.MutableState
import com.priredor.musicalgearvault.data.AppDatabase

/**
 * Creates a temporary inventory PDF and hands it to the print handler, or shows the error message.
 */
internal suspend fun printPdf(
    appContext: Context,
    database: AppDatabase,
    backupBusyMessage: MutableState<String?>,
    printPdfResultMessage: MutableState<String?>
) {
    backupBusyMessage.value = "Preparing PDF for printing..."
    val result = createInventoryPdfTempFile(appContext, database)
    // The busy message is cleared before branching, so it disappears on both success and failure.
    backupBusyMessage.value = null

    // Printing needs both the success flag and a file; otherwise the second value is shown as the
    // message.
    if (result.first && result.third != null) {
        handlePrintPdfReport(
            appContext = appContext,
            printPdfResultMessage = printPdfResultMessage,
            pdfFile = result.third!!
        )
    } else {
        printPdfResultMessage.value = result.second
    }
}
