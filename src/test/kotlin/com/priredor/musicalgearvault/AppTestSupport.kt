/*
 * Helpers that drive MainActivity's UI from Robolectric tests and then check the results. They
 * fill in the Add form, answer the system pickers the app launches, create fixture files in the
 * app's cache directory, and count rows directly in the app's SQLite file. Each picker answer must
 * come right after the click that opens that picker. Row counts read the database file as it is on
 * disk.
 */
package com.priredor.musicalgearvault

import android.app.Activity
import android.content.Intent
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.robolectric.Shadows.shadowOf
import java.io.File

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * Polls for up to 10,000 ms until at least one node matches. With substring set to true, the text
 * only needs to appear somewhere inside a node's text.
 */
fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Answers the document or image picker that the app has just started; a null URI cancels it. */
fun AppRule.answerPicker(uri: Uri?) {
    val shadow = shadowOf(activity)
    // Takes the pending start-for-result request, so a picker must already have been launched.
    val request = shadow.nextStartedActivityForResult
    shadow.receiveResult(request.intent, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().setData(uri))
}

fun AppRule.testFile(name: String) = File(activity.cacheDir, name)

/** Adds an item through the Add form, with the given number of picked photos. */
fun AppRule.addItem(name: String, brand: String = "Fender", value: String = "100", photos: Int = 0) {
    onNodeWithText("Add").performClick()
    onNodeWithText("Item name").performTextInput(name)
    onNodeWithText("Brand").performTextInput(brand)
    onNodeWithText("Replacement value").performTextInput(value)
    repeat(photos) { index ->
        val photo = testFile("$name-$index.png")
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        onNodeWithText("Add photos").performScrollTo().performClick()
        answerPicker(Uri.fromFile(photo))
        // Waits until there is one Remove button per picked photo. For example, after the second
        // photo (index 1), two must exist, so the next pick starts only once the previous one is
        // shown.
        waitUntil(10_000) { onAllNodesWithText("Remove").fetchSemanticsNodes().size == index + 1 }
    }
    onNodeWithText("Save").performScrollTo().performClick()
    waitForText("Inventory")
    waitForText(name)
}

/**
 * Opens the file read-only and counts the table's entries; use closes it again.
 */
fun AppRule.rows(table: String): Long = SQLiteDatabase.openDatabase(
    activity.getDatabasePath("musical_gear_vault_db").path, null, SQLiteDatabase.OPEN_READONLY
).use { DatabaseUtils.queryNumEntries(it, table) }
