/*
 * Top-level backup record holding an app label, format version, export time and items.
 */
package com.priredor.musicalgearvault.data

data class VaultBackupDocument(
    val app: String,
    val version: Int,
    val exportedAt: Long,
    val items: List<VaultBackupItem>
)
