/*
 * Hosts the whole app as one composable that switches between the Inventory, Detail, Add, Edit and
 * Backup screens by a screen name. All state is remembered Compose state handed to helper
 * functions as setter lambdas or MutableState objects. reload pulls the items from the database
 * and restores the remembered selection. The form is a map from field label to text; on save it is
 * checked and turned into a GearItemDraft. Pickers for photos, backups, CSV and PDF open system
 * activities and pass their results to coroutines in the composition scope.
 */
package com.priredor.musicalgearvault

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.priredor.musicalgearvault.data.AppDatabase
import com.priredor.musicalgearvault.data.BackupOperationResult
import com.priredor.musicalgearvault.data.GearItemEntity
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Labels of the form's fields, in the order of GearItemEntity. */
private val gearItemFields = listOf(
    "Item name", "Category", "Brand", "Model", "Serial number", "Year", "Replacement value",
    "Quantity", "Location", "Notes"
)

/**
 * Pairs each label with the item's value as text, nulls shown empty. The zip depends on both lists
 * keeping the same order, and the map keeps insertion order for the Detail screen and the form.
 */
private fun GearItemEntity.fieldValues() = gearItemFields.zip(
    listOf(itemName, category, brand, model, serialNumber.orEmpty(), year?.toString().orEmpty(),
        replacementValue.toString(), quantity.toString(), location, notes.orEmpty())
).toMap()

/** How well an item matches the query: a match in the name counts most. 0 means no match. */
private fun searchScore(item: GearItemEntity, query: String): Double {
    // The caller filters out blank queries; the needle is trimmed and lowercased once and matched
    // as a substring of each lowercased field.
    val needle = query.trim().lowercase()
    // A null field scores 0.0.
    fun score(text: String?, weight: Double) = if (text?.lowercase()?.contains(needle) == true) weight else 0.0
    // Example: the query fender found in brand Fender and in the notes scores 2.0 + 1.0 = 3.0.
    return score(item.itemName, 3.0) + score(item.brand, 2.0) + score(item.model, 2.0) +
        score(item.category, 1.0) + score(item.location, 1.0) + score(item.serialNumber, 1.0) +
        score(item.notes, 1.0)
}

/** Copies a picked image into files/gear_photos, as the backup import does, and gives its URI. */
private suspend fun copyPhotoIntoVault(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
    val directory = File(context.filesDir, "gear_photos").apply { mkdirs() }
    // pic.png keeps png; a last segment with no dot gets jpg.
    val extension = uri.lastPathSegment.orEmpty().substringAfterLast('.', "jpg")
    // A random UUID per copy keeps two copies of the same image from overwriting each other.
    val file = File(directory, "gear_${UUID.randomUUID()}.$extension")
    // If the source cannot be opened, no file is created and null is returned, so the picker
    // callback skips that image.
    context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        ?: return@withContext null
    // Returns a file: URI string, which PhotoPreview later opens through the content resolver.
    Uri.fromFile(file).toString()
}

@Composable
private fun ResultMessage(message: String?, failed: Boolean = false) {
    // A null message draws nothing; Color.Unspecified leaves Text at its default color.
    message?.let { Text(it, color = if (failed) MaterialTheme.colorScheme.error else Color.Unspecified) }
}

@Composable
fun MusicalGearVaultApp(database: AppDatabase) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so the preferences are looked up once; loadGearItems reads the same file.
    val sharedPrefs = remember { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
    // Only the screen name is saveable; the other state here is remembered only, and the reload
    // effect fills it again when the composable is created anew.
    val currentScreen = rememberSaveable { mutableStateOf("Inventory") }
    val gearItems = remember { mutableStateListOf<GearItemEntity>() }
    val selectedItemId = remember { mutableStateOf<Int?>(null) }
    val selectedItem = remember { mutableStateOf<GearItemEntity?>(null) }
    val selectedPhotoPaths = remember { mutableStateOf(emptyList<String>()) }
    val searchQuery = remember { mutableStateOf("") }
    // Keys are the labels in gearItemFields, filled by openForm and read back by saveForm.
    val form = remember { mutableStateMapOf<String, String>() }
    val formPhotos = remember { mutableStateListOf<String>() }
    val formError = remember { mutableStateOf<String?>(null) }
    // One busy message is shared by the backup, CSV, PDF, print and share actions.
    val backupBusyMessage = remember { mutableStateOf<String?>(null) }
    val backupResult = remember { mutableStateOf<BackupOperationResult?>(null) }
    // Null until an export finishes; it only decides whether the message uses the error color.
    val csvExportSucceeded = remember { mutableStateOf<Boolean?>(null) }
    val csvExportResultMessage = remember { mutableStateOf<String?>(null) }
    val pdfExportSucceeded = remember { mutableStateOf<Boolean?>(null) }
    val pdfExportResultMessage = remember { mutableStateOf<String?>(null) }
    val printPdfResultMessage = remember { mutableStateOf<String?>(null) }
    val sharePdfResultMessage = remember { mutableStateOf<String?>(null) }

    // Each call reads the database again and pushes the list, selection and photos through these
    // setters.
    suspend fun reload() = loadGearItems(
        database = database,
        sharedPrefs = sharedPrefs,
        context = context,
        selectedItemId = { selectedItemId.value = it },
        gearItems = gearItems,
        selectedItem = { selectedItem.value = it },
        selectedPhotoPaths = { selectedPhotoPaths.value = it }
    )

    // Keyed on database, so it runs on first composition and again only when a different database
    // is passed.
    LaunchedEffect(database) { reload() }
    // The last opened item is remembered, so that a reload can restore it.
    LaunchedEffect(selectedItemId.value) {
        // Setting the id to null writes nothing, so the last stored id stays until another item is
        // opened.
        selectedItemId.value?.let { sharedPrefs.edit().putInt(SELECTED_ITEM_ID_KEY, it).apply() }
    }

    // The chosen images are copied one after another in one coroutine, and each copied path is
    // appended to the form's photos; an empty choice adds nothing.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        scope.launch { uris.forEach { uri -> copyPhotoIntoVault(context, uri)?.let { formPhotos.add(it) } } }
    }
    // A cancelled picker gives null, and then no export starts.
    val backupExportPicker = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let {
            scope.launch {
                exportBackupFile(context, database, it, { backupBusyMessage.value = it }, { backupResult.value = it })
            }
        }
    }
    // As with export, a null URI starts nothing; the import callbacks can reset the list,
    // selection and screen.
    val backupImportPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            scope.launch {
                importBackupAndReload(
                    context = context,
                    database = database,
                    sourceUri = it,
                    backupBusyMessage = { backupBusyMessage.value = it },
                    backupResult = { backupResult.value = it },
                    selectedItem = { selectedItem.value = it },
                    selectedPhotoPaths = { selectedPhotoPaths.value = it },
                    currentScreen = { currentScreen.value = it },
                    sharedPrefs = sharedPrefs,
                    selectedItemId = { selectedItemId.value = it },
                    gearItems = gearItems
                )
            }
        }
    }
    // Unlike the backup pickers, a null URI is passed on to exportCsvFile.
    val csvExportPicker = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        scope.launch {
            exportCsvFile(database, context, uri, { backupBusyMessage.value = it },
                { csvExportSucceeded.value = it }, { csvExportResultMessage.value = it })
        }
    }
    val pdfExportPicker = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        scope.launch {
            exportPdfFile(uri, { backupBusyMessage.value = it }, context, database,
                { pdfExportSucceeded.value = it }, { pdfExportResultMessage.value = it })
        }
    }

    // Replaces every field and photo, so nothing from an earlier add or edit carries over, and
    // clears the old error before switching screens.
    fun openForm(screen: String, values: Map<String, String>, photos: List<String>) {
        form.clear()
        form.putAll(values)
        formPhotos.clear()
        formPhotos.addAll(photos)
        formError.value = null
        currentScreen.value = screen
    }

    fun saveForm() {
        // A missing field reads as an empty string and values are trimmed, so " 12 " parses as 12.
        fun field(label: String) = form[label].orEmpty().trim()
        val replacementValue = field("Replacement value").toDoubleOrNull()
        val quantity = field("Quantity").toIntOrNull()
        // The first failing check wins: an empty name with quantity two reports only the name.
        formError.value = when {
            field("Item name").isEmpty() -> "Item name is required."
            replacementValue == null -> "Replacement value must be a number."
            quantity == null -> "Quantity must be a whole number."
            // An empty year is allowed and saved as null; 19x is rejected.
            field("Year").isNotEmpty() && field("Year").toIntOrNull() == null -> "Year must be a whole number."
            else -> null
        }
        if (formError.value != null) return
        // Add and edit share this function; the screen name tells them apart.
        val editing = currentScreen.value == "Edit"
        // A new item gets id 0, which the DAO insert turns into NULL so SQLite assigns the id; an
        // edit keeps the selected item's id. The first photo also goes into photoPath, and the !!
        // below cannot fail because the checks returned on a null number.
        val draft = GearItemDraft(
            item = GearItemEntity(
                id = if (editing) selectedItem.value?.id ?: 0 else 0,
                itemName = field("Item name"),
                category = field("Category"),
                brand = field("Brand"),
                model = field("Model"),
                serialNumber = field("Serial number").ifEmpty { null },
                year = field("Year").toIntOrNull(),
                replacementValue = replacementValue!!,
                quantity = quantity!!,
                location = field("Location"),
                notes = field("Notes").ifEmpty { null },
                photoPath = formPhotos.firstOrNull()
            ),
            photoPaths = formPhotos.toList()
        )
        // Save, reload and screen switch run in order in one coroutine, so the screen changes only
        // after the items are reloaded; an edit returns to Detail, an add to Inventory.
        scope.launch {
            if (editing) updateGearItemWithPhotos(database, draft) else saveNewGearItem(database, draft)
            reload()
            currentScreen.value = if (editing) "Detail" else "Inventory"
        }
    }

    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(currentScreen.value, style = MaterialTheme.typography.headlineSmall)
                if (currentScreen.value != "Inventory") {
                    // Edit goes back to Detail and every other screen to Inventory; Inventory has
                    // no Back button.
                    TextButton(onClick = {
                        currentScreen.value = if (currentScreen.value == "Edit") "Detail" else "Inventory"
                    }) { Text("Back") }
                }
            }
            when (currentScreen.value) {
                "Inventory" -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A new form starts with quantity 1 and every other field empty.
                        Button(onClick = { openForm("Add", mapOf("Quantity" to "1"), emptyList()) }) { Text("Add") }
                        Button(onClick = { currentScreen.value = "Backup" }) { Text("Backup") }
                    }
                    OutlinedTextField(
                        value = searchQuery.value,
                        onValueChange = { searchQuery.value = it },
                        label = { Text("Search") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // A blank query shows all items in the DAO's name order. Otherwise items
                    // scoring 0 are dropped, and the item and score pairs are sorted with
                    // InventorySortedByDescendingComparator before the scores are stripped.
                    val visibleItems = if (searchQuery.value.isBlank()) gearItems.toList() else gearItems
                        .map { it to searchScore(it, searchQuery.value) }
                        .filter { it.second > 0.0 }
                        .sortedWith(InventorySortedByDescendingComparator())
                        .map { it.first }
                    // A tap opens the item's detail in a coroutine, with the state holders passed
                    // directly.
                    val itemContent = InventoryItemContent(visibleItems) { item ->
                        scope.launch {
                            openItemDetail(item, database, selectedItemId, selectedItem, selectedPhotoPaths, currentScreen)
                        }
                    }
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Rows are addressed by index into visibleItems.
                        items(visibleItems.size) { index -> with(itemContent) { invoke(index) } }
                    }
                }
                "Detail" -> selectedItem.value?.let { item ->
                    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Labels appear in gearItemFields order because fieldValues keeps it.
                        item.fieldValues().forEach { (label, value) -> Text("$label: $value") }
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Each photo of the selected item gets a 160 dp preview.
                            items(selectedPhotoPaths.value.size) { index ->
                                PhotoPreview(selectedPhotoPaths.value[index], Modifier.size(160.dp))
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Editing starts from the item's current values and photos.
                            Button(onClick = { openForm("Edit", item.fieldValues(), selectedPhotoPaths.value) }) { Text("Edit") }
                            Button(onClick = {
                                scope.launch {
                                    // The selection is cleared in memory before reload, and the
                                    // screen goes back to Inventory only after the reload.
                                    deleteSelectedGearItem(database, item)
                                    selectedItem.value = null
                                    selectedItemId.value = null
                                    selectedPhotoPaths.value = emptyList()
                                    reload()
                                    currentScreen.value = "Inventory"
                                }
                            }) { Text("Delete") }
                        }
                    }
                }
                "Add", "Edit" -> Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One field per label; each edit writes straight into the form map.
                    gearItemFields.forEach { label ->
                        OutlinedTextField(
                            value = form[label].orEmpty(),
                            onValueChange = { form[label] = it },
                            label = { Text(label) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    // Remembered once per visit to this screen over the same formPhotos list; its
                    // callback only takes the path out of formPhotos.
                    val photoStripContent = remember { PhotoStripItemContent(formPhotos) { formPhotos.remove(it) } }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(formPhotos.size) { index -> photoStripContent(this, index) }
                    }
                    Button(onClick = { photoPicker.launch("image/*") }) { Text("Add photos") }
                    ResultMessage(formError.value, failed = true)
                    Button(onClick = { saveForm() }) { Text("Save") }
                }
                "Backup" -> Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The names are only suggestions for the system file dialog.
                    Button(onClick = { backupExportPicker.launch("vault_backup.zip") }) { Text("Export backup") }
                    // Only zip documents are offered for import.
                    Button(onClick = { backupImportPicker.launch(arrayOf("application/zip")) }) { Text("Import backup") }
                    Button(onClick = { csvExportPicker.launch("inventory.csv") }) { Text("Export CSV") }
                    Button(onClick = { pdfExportPicker.launch("inventory.pdf") }) { Text("Export PDF") }
                    // Print and share use no picker; they start straight from the button.
                    Button(onClick = {
                        scope.launch { printPdf(context, database, backupBusyMessage, printPdfResultMessage) }
                    }) { Text("Print PDF") }
                    Button(onClick = {
                        scope.launch { sharePdf(context, database, backupBusyMessage, sharePdfResultMessage) }
                    }) { Text("Share PDF") }
                    // Each action has its own result line; backup, CSV and PDF failures use the
                    // error color, and print and share messages always use the default color.
                    ResultMessage(backupBusyMessage.value)
                    backupResult.value?.let {
                        ResultMessage("${it.message} Items: ${it.itemCount}, photos: ${it.photoCount}", !it.success)
                    }
                    ResultMessage(csvExportResultMessage.value, csvExportSucceeded.value == false)
                    ResultMessage(pdfExportResultMessage.value, pdfExportSucceeded.value == false)
                    ResultMessage(printPdfResultMessage.value)
                    ResultMessage(sharePdfResultMessage.value)
                }
            }
        }
    }
}
