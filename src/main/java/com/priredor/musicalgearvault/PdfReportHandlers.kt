/*
 * Takes a PDF file that is already written and either prints it or shares it, reporting the
 * outcome through a Compose MutableState message. Printing wraps the file in a
 * PrintDocumentAdapter that declares one document and copies its bytes when asked to write.
 * Sharing exposes the file through a FileProvider content URI, with read permission granted to the
 * receiving app. System failures in either path are caught and shown as the message.
 */
package com.priredor.musicalgearvault

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/** Hands the PDF to Android's print framework; the adapter copies the file's bytes. */
internal fun handlePrintPdfReport(
    appContext: Context,
    printPdfResultMessage: MutableState<String?>,
    pdfFile: File
) {
    try {
        val printManager = appContext.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print("Musical Gear Vault inventory", object : PrintDocumentAdapter() {
            override fun onLayout(
                oldAttributes: PrintAttributes?,
                newAttributes: PrintAttributes?,
                cancellationSignal: CancellationSignal?,
                callback: LayoutResultCallback,
                extras: Bundle?
            ) {
                // A cancelled layout is answered with onLayoutCancelled, so each layout request
                // still gets one callback.
                if (cancellationSignal?.isCanceled == true) {
                    callback.onLayoutCancelled()
                    return
                }
                // true reports changed content, so the framework asks onWrite for fresh output; no
                // page count is set, so it stays unknown.
                callback.onLayoutFinished(
                    PrintDocumentInfo.Builder(pdfFile.name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build(),
                    true
                )
            }

            override fun onWrite(
                pages: Array<out PageRange>?,
                destination: ParcelFileDescriptor,
                cancellationSignal: CancellationSignal?,
                callback: WriteResultCallback
            ) {
                try {
                    // The descriptor belongs to the print framework, so the stream is not closed.
                    val output = FileOutputStream(destination.fileDescriptor)
                    // The whole file is copied whatever ranges were asked for, and ALL_PAGES tells
                    // the framework so.
                    pdfFile.inputStream().use { it.copyTo(output) }
                    output.flush()
                    callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
                } catch (throwable: Exception) {
                    callback.onWriteFailed(throwable.message)
                }
            }
        }, null)
        // This is set as soon as print returns, before the job runs, so it does not mean anything
        // was printed.
        printPdfResultMessage.value = "Inventory PDF sent to printing."
    } catch (throwable: Exception) {
        printPdfResultMessage.value = throwable.message ?: "Printing failed for an unknown reason."
    }
}

/** Offers the PDF to other apps through an ACTION_SEND chooser with a FileProvider URI. */
internal fun handleSharePdfReport(
    appContext: Context,
    sharePdfResultMessage: MutableState<String?>,
    pdfFile: File
) {
    try {
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under a path that provider shares; otherwise getUriForFile throws and the catch shows
        // the message.
        val uri = FileProvider.getUriForFile(appContext, "${appContext.packageName}.fileprovider", pdfFile)
        val send = Intent(Intent.ACTION_SEND)
            .setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        appContext.startActivity(
            Intent.createChooser(send, "Share inventory PDF").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        sharePdfResultMessage.value = "Choose an app to share the inventory PDF."
    } catch (throwable: Exception) {
        sharePdfResultMessage.value = throwable.message ?: "Sharing failed for an unknown reason."
    }
}
