/*
 * Builds CSV and PDF reports from every item the DAO returns, in its itemName order. The two URI
 * exporters run on the IO dispatcher and write through the content resolver. They turn each
 * outcome into a success flag and a message rather than throwing. The PDF exporter and
 * createInventoryPdfTempFile both render through writeInventoryPdf: one writes into the chosen
 * document, the other into a fixed cache file that each call overwrites.
 */
package com.priredor.musicalgearvault

import android.content.Context
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import com.priredor.musicalgearvault.data.AppDatabase
import java.io.File
import java.io.OutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes a header row and one row per item. Values holding a comma, quote or line break are quoted.
 */
internal suspend fun exportInventoryCsvToUri(
    database: AppDatabase,
    context: Context,
    targetUri: Uri?
): Pair<Boolean, String> = withContext(Dispatchers.IO) {
    // A null URI, as a cancelled document picker gives, ends at once with a failure message and no
    // database read.
    if (targetUri == null) return@withContext false to "No CSV file was chosen."
    try {
        val items = database.gearItemDao().getAllGearItems()
        // Every cell becomes a string and a null becomes an empty cell, so a missing serial number
        // and an empty one look the same in the file.
        val rows = listOf(
            listOf("id", "itemName", "category", "brand", "model", "serialNumber", "year",
                "replacementValue", "quantity", "location", "notes")
        ) + items.map { item ->
            listOf(item.id, item.itemName, item.category, item.brand, item.model, item.serialNumber,
                item.year, item.replacementValue, item.quantity, item.location, item.notes)
                .map { it?.toString().orEmpty() }
        }
        // Example: the note He said "hi", ok is written as "He said ""hi"", ok". Every row, the
        // last included, ends with a line feed.
        val csv = rows.joinToString("\n", postfix = "\n") { row ->
            row.joinToString(",") { value ->
                if (value.any { it == ',' || it == '"' || it == '\n' }) "\"${value.replace("\"", "\"\"")}\"" else value
            }
        }
        // openOutputStream may return null; the elvis then returns the failure pair. The use block
        // closes the stream even when the write throws.
        context.contentResolver.openOutputStream(targetUri)?.use { it.write(csv.toByteArray(Charsets.UTF_8)) }
            ?: return@withContext false to "Could not open the selected CSV location."
        // The count excludes the header row.
        true to "Inventory CSV exported (${items.size} items)."
    } catch (throwable: Exception) {
        // Any exception, from the database or the stream, becomes the message, with a fixed text
        // when it has none.
        false to (throwable.message ?: "CSV export failed for an unknown reason.")
    }
}

internal suspend fun exportInventoryPdfToUri(
    context: Context,
    database: AppDatabase,
    targetUri: Uri?
): Pair<Boolean, String> = withContext(Dispatchers.IO) {
    if (targetUri == null) return@withContext false to "No PDF file was chosen."
    try {
        context.contentResolver.openOutputStream(targetUri)?.use { writeInventoryPdf(database, it) }
            ?: return@withContext false to "Could not open the selected PDF location."
        true to "Inventory PDF exported."
    } catch (throwable: Exception) {
        false to (throwable.message ?: "PDF export failed for an unknown reason.")
    }
}

/** Writes the report to cache/reports/, where the FileProvider shares it from. */
internal suspend fun createInventoryPdfTempFile(
    appContext: Context,
    database: AppDatabase
): Triple<Boolean, String, File?> = withContext(Dispatchers.IO) {
    try {
        // Every call uses the same name, so a new report replaces the previous one.
        val file = File(appContext.cacheDir, "reports/inventory_report.pdf")
        // The result of mkdirs is ignored; if the folder is missing, outputStream throws and the
        // catch reports it.
        file.parentFile?.mkdirs()
        file.outputStream().use { writeInventoryPdf(database, it) }
        Triple(true, "Inventory PDF created.", file)
    } catch (throwable: Exception) {
        Triple(false, throwable.message ?: "PDF creation failed for an unknown reason.", null)
    }
}

/** A title, one line per item and the total replacement value, on A4 pages. */
private suspend fun writeInventoryPdf(database: AppDatabase, output: OutputStream) {
    val items = database.gearItemDao().getAllGearItems()
    // Locale.US keeps a dot as the decimal separator on any device locale: 1234.5 prints as
    // 1234.50.
    fun money(value: Double) = String.format(Locale.US, "%.2f", value)
    // Each item line shows the unit value, while the total multiplies by quantity: two units at
    // 150.00 show 150.00 on their line and add 300.00 to the total. An empty inventory still gives
    // one page with the title and a total of 0.00.
    val lines = items.map { item ->
        "${item.itemName} - ${item.brand} ${item.model} | ${item.category} | ${item.location} | " +
            "Qty ${item.quantity} | ${money(item.replacementValue)}"
    } + "Total replacement value: ${money(items.sumOf { it.replacementValue * it.quantity })}"
    // One Paint per text size: a page's canvas keeps the Paint it drew with.
    val titlePaint = Paint().apply { textSize = 18f; isFakeBoldText = true }
    val linePaint = Paint().apply { textSize = 10f }
    val document = PdfDocument()
    try {
        // 45 lines per page, so 100 lines give pages of 45, 45 and 10. 595 by 842 points is A4 at
        // 72 points per inch.
        lines.chunked(45).forEachIndexed { pageIndex, pageLines ->
            val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, pageIndex + 1).create())
            var y = 50f
            if (pageIndex == 0) {
                page.canvas.drawText("Musical Gear Vault inventory", 40f, y, titlePaint)
                y += 30f
            }
            pageLines.forEach { line ->
                page.canvas.drawText(line, 40f, y, linePaint)
                y += 16f
            }
            document.finishPage(page)
        }
        document.writeTo(output)
    } finally {
        // close runs even when drawing or writing throws.
        document.close()
    }
}
