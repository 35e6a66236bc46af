/*
 * Drives the inventory flows through MainActivity's UI: adding items with photos, form validation,
 * ranked search, the detail view, editing, deleting, and restoring the open item after the
 * activity is recreated. Tests check what the screen shows and, where it matters, the gear_items
 * and gear_photos row counts. Photos on screen are found by content descriptions containing
 * gear_photos/. These checks count displayed images, not rows.
 */
package com.priredor.musicalgearvault

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class InventoryTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun photosShown() = rule.onAllNodes(hasContentDescription("gear_photos/", substring = true))

    private fun open(name: String) {
        rule.onNodeWithText(name).performClick()
        // Waiting for the detail line confirms that the detail screen opened for this item.
        rule.waitForText("Item name: $name")
    }

    @Test fun addsItemsWithPhotosToTheList() {
        rule.addItem("Stratocaster", photos = 2)
        rule.addItem("Blues Junior")
        rule.onNodeWithText("Stratocaster").assertExists()
        rule.onNodeWithText("Blues Junior").assertExists()
        assertEquals(2L, rule.rows("gear_items"))
        // Only Stratocaster got photos, so both photo rows are its own.
        assertEquals(2L, rule.rows("gear_photos"))
    }

    @Test fun formRefusesBlankNameAndNonNumericValues() {
        rule.onNodeWithText("Add").performClick()
        // Each Save below must be refused with a single message, in this order: blank name,
        // non-numeric value, non-integer year.
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.onNodeWithText("Item name is required.").assertExists()
        rule.onNodeWithText("Item name").performTextInput("Pedal")
        rule.onNodeWithText("Replacement value").performTextInput("cheap")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.onNodeWithText("Replacement value must be a number.").assertExists()
        rule.onNodeWithText("Replacement value").performTextClearance()
        rule.onNodeWithText("Replacement value").performTextInput("10")
        rule.onNodeWithText("Year").performTextInput("nineties")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.onNodeWithText("Year must be a whole number.").assertExists()
        // None of the refused saves may have written a row.
        assertEquals(0L, rule.rows("gear_items"))
    }

    @Test fun searchRanksNameMatchesFirstAndDropsMisses() {
        rule.addItem("Bass cab", brand = "Ampeg")
        rule.addItem("Tube amp", brand = "Vox")
        rule.addItem("Drum kit", brand = "Tama")
        // The query amp matches Tube amp by name and Bass cab only through its brand, Ampeg. Drum
        // kit matches neither.
        rule.onNodeWithText("Search").performTextInput("amp")
        rule.waitForIdle()
        rule.onNodeWithText("Drum kit").assertDoesNotExist()
        fun top(name: String) = rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top
        // A smaller top value means higher on screen, so the name match must rank above the brand
        // match.
        assertTrue(top("Tube amp") < top("Bass cab"))
        // An exact-text lookup of amp finds only the search field, because no item's full text is
        // amp.
        rule.onNodeWithText("amp").performTextClearance()
        rule.waitForIdle()
        // With the query cleared, all items return, and Bass cab is expected above Drum kit.
        assertTrue(top("Bass cab") < top("Drum kit"))
    }

    @Test fun detailShowsFieldsAndPhotos() {
        rule.addItem("Les Paul", brand = "Gibson", value = "2500", photos = 2)
        open("Les Paul")
        rule.onNodeWithText("Brand: Gibson").assertExists()
        // The entered value 2500 is shown as 2500.0.
        rule.onNodeWithText("Replacement value: 2500.0").assertExists()
        photosShown().assertCountEquals(2)
    }

    @Test fun editRemovesPhotoAndChangesField() {
        rule.addItem("Jazz Bass", photos = 2)
        open("Jazz Bass")
        rule.onNodeWithText("Edit").performScrollTo().performClick()
        // Scrolls down to the photo section before its Remove buttons are looked up.
        rule.onNodeWithText("Add photos").performScrollTo()
        rule.onAllNodesWithText("Remove")[0].performClick()
        rule.onNodeWithText("Brand").performTextClearance()
        rule.onNodeWithText("Brand").performTextInput("Squier")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.waitForText("Brand: Squier")
        // Removing one of two photos must delete its row on save, leaving one.
        assertEquals(1L, rule.rows("gear_photos"))
        photosShown().assertCountEquals(1)
    }

    @Test fun deleteRemovesItemAndItsPhotoRows() {
        rule.addItem("Telecaster", photos = 1)
        open("Telecaster")
        rule.onNodeWithText("Delete").performScrollTo().performClick()
        rule.waitForText("Search")
        rule.onNodeWithText("Telecaster").assertDoesNotExist()
        assertEquals(0L, rule.rows("gear_items"))
        assertEquals(0L, rule.rows("gear_photos"))
    }

    @Test fun reopeningRestoresTheLastOpenedItem() {
        rule.addItem("Rhodes", photos = 1)
        open("Rhodes")
        // The test expects the recreated activity to come back on the Rhodes detail screen, with
        // its photo.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Item name: Rhodes")
        photosShown().assertCountEquals(1)
    }
}
