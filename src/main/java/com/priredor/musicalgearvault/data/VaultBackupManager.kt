/*
 * Writes the gear inventory to a ZIP that holds one JSON document and the photo files, and
 * restores it by replacing every stored item. Export reads items and photo paths through the DAO,
 * builds a VaultBackupDocument, serializes it with toJson, and writes each photo under the photos
 * prefix, named by its 1-based item and photo position. Import unpacks the ZIP, extracting photos
 * into a temporary cache directory, parses the JSON with parseBackupDocument, then in one Room
 * transaction empties both tables and reinserts items, copying photos into app storage. Import
 * finds photos by rebuilding export's entry names, so the naming must stay the same on both sides.
 */
package com.priredor.musicalgearvault.data

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.room.withTransaction
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object VaultBackupManager {
    /**
     * Import fails unless an entry has exactly this name.
     */
    private const val JSON_ENTRY_NAME = "vault_backup.json"
    /**
     * The trailing slash lets this value serve both as the entry-name prefix and as the part
     * removed to get a file name inside the temporary directory.
     */
    private const val PHOTOS_DIR = "photos/"
    /**
     * Written into each export and used only as the parse default; import never checks it.
     */
    private const val EXPORT_VERSION = 1

    suspend fun exportBackupToUri(
        context: Context,
        database: AppDatabase,
        outputUri: Uri
    ): BackupOperationResult = withContext(Dispatchers.IO) {
        try {
            val dao = database.gearItemDao()
            val gearItems = dao.getAllGearItems()
            // Counts every stored path, including paths whose file later cannot be opened and so
            // gets no ZIP entry.
            val totalPhotos = gearItems.sumOf { item -> dao.getPhotoPathsForGearItem(item.id).size }

            // The whole document is built before the output stream opens, so every database read
            // finishes first.
            val exportDocument = VaultBackupDocument(
                app = "Musical Gear Vault",
                version = EXPORT_VERSION,
                exportedAt = System.currentTimeMillis(),
                items = gearItems.map { item ->
                    VaultBackupItem(
                        itemName = item.itemName,
                        category = item.category,
                        brand = item.brand,
                        model = item.model,
                        serialNumber = item.serialNumber,
                        year = item.year,
                        replacementValue = item.replacementValue,
                        quantity = item.quantity,
                        location = item.location,
                        notes = item.notes,
                        photos = dao.getPhotoPathsForGearItem(item.id)
                    )
                }
            )

            // Only a null stream reaches the elvis branch, because the use block itself returns
            // Unit.
            context.contentResolver.openOutputStream(outputUri)?.use { output ->
                ZipOutputStream(output).use { zipOut ->
                    zipOut.putNextEntry(ZipEntry(JSON_ENTRY_NAME))
                    val jsonBytes = exportDocument.toJson().toByteArray(Charsets.UTF_8)
                    zipOut.write(jsonBytes)
                    zipOut.closeEntry()

                    // Example: the first item's second photo, stored as PNG, becomes
                    // photos/item_1_photo_2.png. Import rebuilds this name from the item and photo
                    // positions in the JSON, so the photo list order must match the entries.
                    exportDocument.items.forEachIndexed { itemIndex, item ->
                        item.photos.forEachIndexed { photoIndex, photoPath ->
                            val photoInput = openPhotoInputStream(context, photoPath)
                            // An unreadable photo gets no entry; import then finds no file for
                            // that slot and skips it.
                            if (photoInput != null) {
                                photoInput.use { input ->
                                    val extension = guessExtension(context, photoPath)
                                    val zipEntryName = "${PHOTOS_DIR}item_${itemIndex + 1}_photo_${photoIndex + 1}.$extension"
                                    zipOut.putNextEntry(ZipEntry(zipEntryName))
                                    input.copyTo(zipOut)
                                    zipOut.closeEntry()
                                }
                            }
                        }
                    }
                }
            } ?: return@withContext BackupOperationResult(
                success = false,
                message = "Could not open the selected export location."
            )

            BackupOperationResult(
                success = true,
                message = "Backup exported successfully.",
                itemCount = gearItems.size,
                photoCount = totalPhotos
            )
        } catch (throwable: Exception) {
            // Any Exception becomes a failed result rather than propagating to the caller.
            BackupOperationResult(
                success = false,
                message = throwable.message ?: "Export failed for an unknown reason."
            )
        }
    }

    suspend fun importBackupFromUri(
        context: Context,
        database: AppDatabase,
        inputUri: Uri
    ): BackupOperationResult = withContext(Dispatchers.IO) {
        // The timestamp keeps concurrent or repeated imports in separate directories. The finally
        // block removes this directory on every path, including the early returns.
        val tempDirectory = File(context.cacheDir, "vault_import_${System.currentTimeMillis()}")
        try {
            tempDirectory.mkdirs()
            // Assigned inside the unzip lambda, which is why the later read uses a non-null
            // assertion after the null check.
            var backupJson: String? = null
            val photoLookup = mutableMapOf<String, File>()

            context.contentResolver.openInputStream(inputUri)?.use { input ->
                ZipInputStream(input).use { zipIn ->
                    var entry = zipIn.nextEntry
                    while (entry != null) {
                        // If several entries carry this name, the last one read wins.
                        if (entry.name == JSON_ENTRY_NAME) {
                            // readBytes stops at the end of the current entry, not the whole
                            // archive.
                            backupJson = zipIn.readBytes().toString(Charsets.UTF_8)
                        } else if (entry.name.startsWith(PHOTOS_DIR) && !entry.isDirectory) {
                            // Example: photos/item_1_photo_1.jpg becomes item_1_photo_1.jpg under
                            // the temporary directory.
                            val relativeName = entry.name.removePrefix(PHOTOS_DIR)
                            val outputFile = File(tempDirectory, relativeName)
                            // Skip entries that would resolve outside the temporary directory.
                            if (outputFile.canonicalPath.startsWith(tempDirectory.canonicalPath + File.separator)) {
                                outputFile.parentFile?.mkdirs()
                                FileOutputStream(outputFile).use { output ->
                                    zipIn.copyTo(output)
                                }
                                // Keyed by the full entry name, prefix included, because the
                                // lookup below builds names the same way.
                                photoLookup[entry.name] = outputFile
                            }
                        }
                        zipIn.closeEntry()
                        entry = zipIn.nextEntry
                    }
                }
            } ?: return@withContext BackupOperationResult(
                success = false,
                message = "Could not open the selected backup file."
            )

            // This failure returns before the database is touched.
            if (backupJson == null) {
                return@withContext BackupOperationResult(
                    success = false,
                    message = "The backup ZIP did not contain vault_backup.json."
                )
            }

            // Malformed JSON throws here and is caught below, before any rows are deleted.
            val backupDocument = parseBackupDocument(backupJson!!)
            val persistentPhotosDir = File(context.filesDir, "gear_photos").apply {
                if (!exists()) mkdirs()
            }

            var importedItems = 0
            var importedPhotos = 0

            // Everything in this block runs in one transaction, so if an insert or file copy
            // throws, the deletions are rolled back too.
            database.withTransaction {
                val dao = database.gearItemDao()
                // Both tables are emptied first, so import replaces the vault instead of merging
                // into it.
                dao.deleteAllGearPhotos()
                dao.deleteAllGearItems()

                backupDocument.items.forEachIndexed { index, backupItem ->
                    val insertedId = dao.insertGearItem(
                        GearItemEntity(
                            itemName = backupItem.itemName,
                            category = backupItem.category,
                            brand = backupItem.brand,
                            model = backupItem.model,
                            serialNumber = backupItem.serialNumber,
                            year = backupItem.year,
                            replacementValue = backupItem.replacementValue,
                            quantity = backupItem.quantity.coerceAtLeast(1),
                            location = backupItem.location,
                            notes = backupItem.notes,
                            photoPath = null
                        )
                    ).toInt()

                    val photoEntities = buildList {
                        backupItem.photos.forEachIndexed { photoIndex, _ ->
                            val preferredEntryName = "${PHOTOS_DIR}item_${index + 1}_photo_${photoIndex + 1}.jpg"
                            // Exported photos keep their own extension, so any entry with the same prefix matches.
                            val fallbackEntry = photoLookup.entries.firstOrNull { entry ->
                                entry.key.startsWith("${PHOTOS_DIR}item_${index + 1}_photo_${photoIndex + 1}.")
                            }
                            // Example: export wrote photos/item_2_photo_1.png, so the .jpg lookup
                            // misses, and the prefix photos/item_2_photo_1. matches. The dot
                            // ending the prefix keeps photo_1 from matching photo_10.
                            val fileCandidate = photoLookup[preferredEntryName] ?: fallbackEntry?.value
                            if (fileCandidate != null && fileCandidate.exists()) {
                                // A file with no extension gets jpg, the same default export uses.
                                val extension = fileCandidate.extension.ifBlank { "jpg" }
                                // The random UUID keeps names unique across photos of one item and
                                // across repeated imports.
                                val persistentFile = File(
                                    persistentPhotosDir,
                                    "gear_${insertedId}_${UUID.randomUUID()}.$extension"
                                )
                                fileCandidate.copyTo(persistentFile, overwrite = true)
                                // Stored as a file-scheme URI string, which a later export opens
                                // through the content resolver.
                                add(GearPhotoEntity(gearItemId = insertedId, photoPath = Uri.fromFile(persistentFile).toString()))
                            }
                        }
                    }

                    // Only items with at least one photo are updated; the cover photo is the first
                    // one that was copied.
                    if (photoEntities.isNotEmpty()) {
                        dao.insertGearPhotos(photoEntities)
                        // Every field is repeated from the insert, because the update writes a
                        // whole entity with this id.
                        dao.updateGearItem(
                            GearItemEntity(
                                id = insertedId,
                                itemName = backupItem.itemName,
                                category = backupItem.category,
                                brand = backupItem.brand,
                                model = backupItem.model,
                                serialNumber = backupItem.serialNumber,
                                year = backupItem.year,
                                replacementValue = backupItem.replacementValue,
                                quantity = backupItem.quantity.coerceAtLeast(1),
                                location = backupItem.location,
                                notes = backupItem.notes,
                                photoPath = photoEntities.firstOrNull()?.photoPath
                            )
                        )
                    }

                    importedItems += 1
                    importedPhotos += photoEntities.size
                }
            }

            BackupOperationResult(
                success = true,
                message = "Backup imported successfully.",
                itemCount = importedItems,
                photoCount = importedPhotos
            )
        } catch (throwable: Exception) {
            BackupOperationResult(
                success = false,
                message = throwable.message ?: "Import failed for an unknown reason."
            )
        } finally {
            // Runs after success, failure and both early returns alike.
            tempDirectory.deleteRecursively()
        }
    }

    /**
     * Returns null, so export skips the photo, when the path cannot be parsed or opened or, for a
     * plain path, when the file does not exist.
     */
    private fun openPhotoInputStream(context: Context, photoPath: String): InputStream? {
        return try {
            val uri = Uri.parse(photoPath)
            // A plain filesystem path parses with no scheme and falls to the File branch.
            when (uri.scheme) {
                "file", "content" -> context.contentResolver.openInputStream(uri)
                else -> File(photoPath).takeIf { it.exists() }?.inputStream()
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Takes the extension from the resolver's MIME type first, else from the text after the last
     * dot of the last path segment, lowercased. Example: IMG_01.JPEG with no MIME type gives jpeg.
     * A segment with no dot gives an empty string, which becomes jpg.
     */
    private fun guessExtension(context: Context, photoPath: String): String {
        return try {
            val uri = Uri.parse(photoPath)
            val mimeType = context.contentResolver.getType(uri)
            val fromMime = mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            if (!fromMime.isNullOrBlank()) {
                fromMime
            } else {
                uri.lastPathSegment?.substringAfterLast('.', missingDelimiterValue = "")?.lowercase().orEmpty().ifBlank { "jpg" }
            }
        } catch (_: Exception) {
            "jpg"
        }
    }

    /**
     * With org.json, putting a null value removes the key, so a null field is left out of the
     * object; the parser reads it back as blank or null.
     */
    private fun VaultBackupDocument.toJson(): String {
        val root = JSONObject().apply {
            put("app", app)
            put("version", version)
            put("exportedAt", exportedAt)
            put("items", JSONArray().apply {
                items.forEach { item ->
                    put(JSONObject().apply {
                        put("itemName", item.itemName)
                        put("category", item.category)
                        put("brand", item.brand)
                        put("model", item.model)
                        put("serialNumber", item.serialNumber)
                        put("year", item.year)
                        put("replacementValue", item.replacementValue)
                        put("quantity", item.quantity)
                        put("location", item.location)
                        put("notes", item.notes)
                        // Keeps the stored photo order, which the entry numbering depends on.
                        put("photos", JSONArray(item.photos))
                    })
                }
            })
        }
        return root.toString()
    }

    /**
     * Reads the document leniently: missing keys take defaults instead of failing. A document with
     * no items array parses to an empty list, so the import that follows empties the vault.
     */
    private fun parseBackupDocument(jsonText: String): VaultBackupDocument {
        val root = JSONObject(jsonText)
        val itemsArray = root.optJSONArray("items") ?: JSONArray()
        val items = buildList {
            for (index in 0 until itemsArray.length()) {
                // Throws if an element is not an object, and that fails the whole import.
                val itemJson = itemsArray.getJSONObject(index)
                val photosArray = itemJson.optJSONArray("photos") ?: JSONArray()
                val photos = buildList {
                    for (photoIndex in 0 until photosArray.length()) {
                        // A missing or null slot gives an empty string, which then has no matching
                        // ZIP entry and is skipped.
                        add(photosArray.optString(photoIndex))
                    }
                }
                add(
                    VaultBackupItem(
                        itemName = itemJson.optString("itemName"),
                        category = itemJson.optString("category"),
                        brand = itemJson.optString("brand"),
                        model = itemJson.optString("model"),
                        serialNumber = itemJson.optString("serialNumber").ifBlank { null },
                        year = if (itemJson.has("year") && !itemJson.isNull("year")) itemJson.optInt("year") else null,
                        replacementValue = itemJson.optDouble("replacementValue", 0.0),
                        quantity = itemJson.optInt("quantity", 1).coerceAtLeast(1),
                        location = itemJson.optString("location"),
                        notes = itemJson.optString("notes").ifBlank { null },
                        photos = photos
                    )
                )
            }
        }

        // These values fall back to defaults when absent; import reads only the items.
        return VaultBackupDocument(
            app = root.optString("app", "Musical Gear Vault"),
            version = root.optInt("version", EXPORT_VERSION),
            exportedAt = root.optLong("exportedAt", System.currentTimeMillis()),
            items = items
        )
    }
}
