/*
 * Exercises the Backup screen end to end. Before each test, two items with three photos in total
 * are added through the UI and Backup is opened. Each test then triggers an export, import, print
 * or share action and checks the message shown, plus the resulting file, intent or database rows.
 * File pickers are answered with files in the app's cache directory, so tests can read back
 * exactly what the app wrote.
 */
package com.priredor.musicalgearvault

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipFile

@RunWith(AndroidJUnit4::class)
class BackupScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun twoItemsWithPhotos() {
        rule.addItem("Stratocaster", photos = 2)
        // The comma and quotes in this name exercise CSV quoting in the export test.
        rule.addItem("Amp, \"Deluxe\"", photos = 1)
        rule.onNodeWithText("Backup").performClick()
    }

    /** Runs a backup screen action; a picker, if any, is answered with the given file. */
    private fun run(action: String, file: File? = null) {
        rule.onNodeWithText(action).performScrollTo().performClick()
        // With no file given, the picker stays pending so a test can answer or cancel it itself.
        if (file != null) rule.answerPicker(Uri.fromFile(file))
    }

    private fun exportBackup(): File = rule.testFile("vault.zip").also {
        run("Export backup", it)
        // The counts follow from the setup: 2 items, and 2 + 1 = 3 photos.
        rule.waitForText("Backup exported successfully. Items: 2, photos: 3")
    }

    @Test fun exportsBackupZipWithJsonAndPhotos() {
        val names = ZipFile(exportBackup()).use { zip -> zip.entries().toList().map { it.name } }
        assertTrue("vault_backup.json" in names)
        // Three photos are expected as three entries under photos/item_.
        assertEquals(3, names.count { it.startsWith("photos/item_") })
    }

    @Test fun importReplacesTheVaultAndReturnsToInventory() {
        val backup = exportBackup()
        rule.onNodeWithText("Back").performClick()
        // Theremin exists only after the export, so its absence after import shows that the vault
        // was replaced rather than merged.
        rule.addItem("Theremin")
        rule.onNodeWithText("Backup").performClick()
        run("Import backup", backup)
        // The Search field marks the return to the inventory screen.
        rule.waitForText("Search")
        rule.waitForText("Stratocaster")
        rule.onNodeWithText("Theremin").assertDoesNotExist()
        assertEquals(2L, rule.rows("gear_items"))
        assertEquals(3L, rule.rows("gear_photos"))
    }

    @Test fun importOfAFileThatIsNoBackupFailsAndKeepsTheVault() {
        // This is plain text under a .zip name. Only part of the expected error message is
        // matched, through substring.
        val notBackup = rule.testFile("notes.zip").apply { writeText("not a zip") }
        run("Import backup", notBackup)
        rule.waitForText("The backup ZIP did not contain vault_backup.json.", substring = true)
        assertEquals(2L, rule.rows("gear_items"))
        assertEquals(3L, rule.rows("gear_photos"))
    }

    @Test fun exportsCsvWithHeaderAndQuotedValues() {
        val csv = rule.testFile("inventory.csv")
        run("Export CSV", csv)
        rule.waitForText("Inventory CSV exported (2 items).")
        val lines = csv.readLines()
        assertEquals("id,itemName,category,brand,model,serialNumber,year,replacementValue,quantity,location,notes", lines[0])
        // The newer item, id 2, is expected on the first data row. Its name is wrapped in quotes
        // with each inner quote doubled, empty fields stay empty, and a value of 100 prints as
        // 100.0.
        assertEquals("2,\"Amp, \"\"Deluxe\"\"\",,Fender,,,,100.0,1,,", lines[1])
        assertTrue(lines[2].startsWith("1,Stratocaster,"))
    }

    @Test fun cancelledCsvPickerGivesAMessage() {
        run("Export CSV")
        rule.answerPicker(null)
        rule.waitForText("No CSV file was chosen.")
    }

    @Test fun exportsPdfListingEveryItem() {
        val pdf = rule.testFile("inventory.pdf")
        run("Export PDF", pdf)
        rule.waitForText("Inventory PDF exported.")
        val text = pdf.readText(Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF"))
        assertTrue("Stratocaster - Fender" in text)
        // Two items at 100 each give 200.00, printed with two decimals.
        assertTrue("Total replacement value: 200.00" in text)
    }

    @Test fun printsThePdfThroughThePrintFramework() {
        run("Print PDF")
        rule.waitForText("Inventory PDF sent to printing.")
        val printed = File(rule.activity.cacheDir, "print/Musical Gear Vault inventory.pdf").readBytes()
        // The copy handed to printing must match the report file byte for byte.
        assertArrayEquals(File(rule.activity.cacheDir, "reports/inventory_report.pdf").readBytes(), printed)
    }

    @Test fun sharesThePdfThroughAChooser() {
        run("Share PDF")
        rule.waitForText("Choose an app to share the inventory PDF.")
        val chooser = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        // Reading through the content resolver checks that the shared URI resolves to real PDF
        // bytes.
        val bytes = rule.activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertEquals("%PDF", String(bytes, 0, 4))
    }
}
