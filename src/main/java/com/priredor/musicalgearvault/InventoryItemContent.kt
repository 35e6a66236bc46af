/*
 * Renders one lazy-list row by fetching the item at the given index and showing it in a
 * GearItemCard.
 */
package com.priredor.musicalgearvault

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.priredor.musicalgearvault.data.GearItemEntity

/**
 * Renders one inventory row using the shared gear-item card component.
 */
internal class InventoryItemContent(
    private val items: List<GearItemEntity>,
    private val onItemClick: (GearItemEntity) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // The click lambda is remembered per callback and item, so recompositions reuse it.
        GearItemCard(
            item = item,
            onClick = remember(onItemClick, item) { { onItemClick(item) } },
        )
    }
}
