/*
 * Wraps every screen's content in MaterialTheme, setting no colors, typography or shapes of its
 * own.
 */
package com.priredor.musicalgearvault.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** The app's theme: Material3's defaults. */
@Composable
fun MusicalGearVaultTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
