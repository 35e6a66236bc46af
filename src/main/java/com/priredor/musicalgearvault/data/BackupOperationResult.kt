/*
 * Result of a backup operation: a success flag, a message, and item and photo counts that default
 * to zero.
 */
package com.priredor.musicalgearvault.data

data class BackupOperationResult(
    val success: Boolean,
    val message: String,
    val itemCount: Int = 0,
    val photoCount: Int = 0
)
