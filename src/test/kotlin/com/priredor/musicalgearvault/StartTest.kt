/*
 * Launches MainActivity through the compose rule and checks that the start screen shows both the
 * Inventory title and the Search field as displayed, not just present in the tree.
 */
package com.priredor.musicalgearvault

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsInventory() {
        rule.onNodeWithText("Inventory").assertIsDisplayed()
        rule.onNodeWithText("Search").assertIsDisplayed()
    }
}
