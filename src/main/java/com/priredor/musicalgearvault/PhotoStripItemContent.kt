/*
 * Draws one photo strip entry by looking up a path by index in the held list and showing its 96 dp
 * preview above a Remove button that hands the path to the callback.
 */
package com.priredor.musicalgearvault

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One entry of the photo strip: a preview of the photo with a button to remove it. */
class PhotoStripItemContent(
    private val items: List<String>,
    private val onRemovePhoto: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val path = items[index]
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PhotoPreview(path, Modifier.size(96.dp))
            // The callback gets the path read for this index, not the index itself.
            TextButton(
                onClick = { onRemovePhoto(path) },
            ) {
                Text("Remove")
            }
        }
    }
}
