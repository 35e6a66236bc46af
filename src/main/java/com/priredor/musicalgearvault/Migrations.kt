package com.priredor.musicalgearvault

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 2 added the photo path column to gear_items. */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `gear_items` ADD COLUMN `photoPath` TEXT")
    }
}

/** Version 3 added gear_photos; a photo path already set on an item becomes its first photo row. */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `gear_photos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gearItemId` INTEGER NOT NULL, `photoPath` TEXT NOT NULL, FOREIGN KEY(`gearItemId`) REFERENCES `gear_items`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_gear_photos_gearItemId` ON `gear_photos` (`gearItemId`)")
        db.execSQL("INSERT INTO `gear_photos` (`gearItemId`, `photoPath`) SELECT `id`, `photoPath` FROM `gear_items` WHERE `photoPath` IS NOT NULL")
    }
}
