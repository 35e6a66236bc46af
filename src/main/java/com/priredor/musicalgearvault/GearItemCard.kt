/*
 * Renders one inventory item as a full-width card that calls onClick when tapped anywhere, with
 * its text lines stacked in a padded column.
 */
package com.priredor.musicalgearvault

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.priredor.musicalgearvault.data.GearItemEntity

/** One inventory item as a card: its name, brand and model, category and location. */
@Composable
fun GearItemCard(item: GearItemEntity, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(item.itemName, style = MaterialTheme.typography.titleMedium)
            // Brand and model share one line joined by a single space, so an empty brand leaves
            // the line starting with a space.
            Text("${item.brand} ${item.model}")
            Text("${item.category} - ${item.location}")
        }
    }
}
