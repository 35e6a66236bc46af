/*
 * Checks that the app upgrades older database files when it starts. Each test writes a gear_items
 * table in the old layout holding one row, and stamps the file's version. It then launches
 * MainActivity and waits until the row shows on screen. Finally, it reopens the file read-only to
 * inspect the upgraded schema and data.
 */
package com.priredor.musicalgearvault

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MigrationTest {
    /**
     * An empty rule is used because the activity is launched by hand, only after the old file
     * exists.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /** Writes an old database holding one item, starts the app on it, and reads the result back. */
    private fun startOnOldDatabase(version: Int, photoColumn: String, photoValue: String): SQLiteDatabase {
        val file = ApplicationProvider.getApplicationContext<Context>().getDatabasePath("musical_gear_vault_db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE gear_items (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, itemName TEXT NOT NULL, category TEXT NOT NULL, brand TEXT NOT NULL, model TEXT NOT NULL, serialNumber TEXT, year INTEGER, replacementValue REAL NOT NULL, quantity INTEGER NOT NULL, location TEXT NOT NULL, notes TEXT${if (version == 2) ", photoPath TEXT" else ""})")
            // photoColumn and photoValue carry their own leading commas, or are empty for version
            // 1.
            db.execSQL("INSERT INTO gear_items (itemName, category, brand, model, replacementValue, quantity, location$photoColumn) VALUES ('Old amp', 'Amps', 'Vox', 'AC30', 900.0, 1, 'Studio'$photoValue)")
            // Stamps the file with the given version in SQLite's user_version.
            db.version = version
        }
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Old amp").fetchSemanticsNodes().isNotEmpty() }
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY)
    }

    @Test fun version1OpensAsVersion3WithItsRows() {
        startOnOldDatabase(1, "", "").use { db ->
            assertEquals(3, db.version)
            // This query fails if photoPath is missing from gear_items. The old row is expected
            // with that column set to NULL.
            assertEquals(1L, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM gear_items WHERE photoPath IS NULL", null))
            assertEquals(0L, DatabaseUtils.queryNumEntries(db, "gear_photos"))
        }
    }

    @Test fun version2OpensAsVersion3AndItsPhotoBecomesAPhotoRow() {
        startOnOldDatabase(2, ", photoPath", ", 'file:///old.jpg'").use { db ->
            assertEquals(3, db.version)
            // The only old row has id 1, so its photo must now be a gear_photos row pointing at
            // it, with the same path.
            assertEquals("file:///old.jpg", DatabaseUtils.stringForQuery(db, "SELECT photoPath FROM gear_photos WHERE gearItemId = 1", null))
        }
    }
}
