package com.priredor.musicalgearvault

import com.priredor.musicalgearvault.data.GearItemEntity

/** An item as the form saves it, with the photo paths it is to keep. */
data class GearItemDraft(
    val item: GearItemEntity,
    val photoPaths: List<String>
)
