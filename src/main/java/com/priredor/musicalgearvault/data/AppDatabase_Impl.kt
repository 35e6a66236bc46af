/*
 * Backs AppDatabase for Room. Its open delegate creates the gear_items and gear_photos tables on a
 * new database, turns on foreign keys each time a connection opens, and checks the on-disk schema
 * against the expected columns, foreign keys and indices. The invalidation tracker watches both
 * tables so that observers learn of changes, and clearAllTables empties both tables. The DAO is
 * built once, on first use. No auto-migrations or migration specs are declared, so version
 * upgrades depend only on the migrations added to the builder.
 */
package com.priredor.musicalgearvault.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy builds GearItemDao_Impl only on the first gearItemDao() call and then reuses it. Kotlin's
   * default lazy mode is synchronized, so concurrent first calls still get one instance.
   */
  private val _gearItemDao: Lazy<GearItemDao> = lazy {
    GearItemDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 3 must match @Database(version = 3). The first string is the same value that
    // createAllTables writes into room_master_table, which Room compares against when the database
    // is opened.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "aeb5a851af81b544d1f72d9190aad234", "5078c62f948127dc090c693c59d8e70d") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. serialNumber, year,
        // notes and photoPath are the only nullable columns, and this column list must match the
        // map built in onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `gear_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemName` TEXT NOT NULL, `category` TEXT NOT NULL, `brand` TEXT NOT NULL, `model` TEXT NOT NULL, `serialNumber` TEXT, `year` INTEGER, `replacementValue` REAL NOT NULL, `quantity` INTEGER NOT NULL, `location` TEXT NOT NULL, `notes` TEXT, `photoPath` TEXT)")
        // Each photo row points at a gear item. ON DELETE CASCADE removes an item's photos when
        // the item is deleted, but only while foreign keys are enabled, which onOpen does.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `gear_photos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gearItemId` INTEGER NOT NULL, `photoPath` TEXT NOT NULL, FOREIGN KEY(`gearItemId`) REFERENCES `gear_items`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexing gearItemId serves the per-item photo queries and the cascade lookup.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_gear_photos_gearItemId` ON `gear_photos` (`gearItemId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed row id, together with INSERT OR REPLACE, keeps a single row that holds the
        // schema hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'aeb5a851af81b544d1f72d9190aad234')")
      }

      // Drops only the app tables and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `gear_items`")
        connection.execSQL("DROP TABLE IF EXISTS `gear_photos`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // SQLite turns foreign key enforcement off by default on each connection, so this runs on
        // every open. Without it, the cascade on gear_photos would not fire. The invalidation
        // tracker is then set up on the same connection.
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Removes full-text-search sync triggers before any migration runs.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table and compares it with TableInfo.read on the
      // live connection. The first mismatch returns a failure whose message shows both the
      // expected and the found table. The result is valid only when both tables match. Column
      // arguments are name, type, not-null, primary key position, default and origin, so id is the
      // only primary key column (position 1).
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsGearItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGearItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("itemName", TableInfo.Column("itemName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("brand", TableInfo.Column("brand", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("model", TableInfo.Column("model", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("serialNumber", TableInfo.Column("serialNumber", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("year", TableInfo.Column("year", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("replacementValue", TableInfo.Column("replacementValue", "REAL", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("location", TableInfo.Column("location", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearItems.put("photoPath", TableInfo.Column("photoPath", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGearItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // gear_items declares no foreign keys or indices, so the live table must also have none
        // for the two to compare equal.
        val _indicesGearItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGearItems: TableInfo = TableInfo("gear_items", _columnsGearItems,
            _foreignKeysGearItems, _indicesGearItems)
        val _existingGearItems: TableInfo = TableInfo.read(connection, "gear_items")
        if (!_infoGearItems.equals(_existingGearItems)) {
          return ValidationResult(false,
              "gear_items(com.priredor.musicalgearvault.data.GearItemEntity).\n Expected:\n" +
              _infoGearItems + "\n Found:\n" + _existingGearItems)
        }
        val _columnsGearPhotos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGearPhotos.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearPhotos.put("gearItemId", TableInfo.Column("gearItemId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsGearPhotos.put("photoPath", TableInfo.Column("photoPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGearPhotos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The argument order is the referenced table, on-delete, on-update, then the child and
        // parent columns. This matches CASCADE and NO ACTION in the CREATE statement.
        _foreignKeysGearPhotos.add(TableInfo.ForeignKey("gear_items", "CASCADE", "NO ACTION",
            listOf("gearItemId"), listOf("id")))
        val _indicesGearPhotos: MutableSet<TableInfo.Index> = mutableSetOf()
        // The index is non-unique and ascending on gearItemId. Its name must equal the one in
        // CREATE INDEX, or validation fails.
        _indicesGearPhotos.add(TableInfo.Index("index_gear_photos_gearItemId", false,
            listOf("gearItemId"), listOf("ASC")))
        val _infoGearPhotos: TableInfo = TableInfo("gear_photos", _columnsGearPhotos,
            _foreignKeysGearPhotos, _indicesGearPhotos)
        val _existingGearPhotos: TableInfo = TableInfo.read(connection, "gear_photos")
        if (!_infoGearPhotos.equals(_existingGearPhotos)) {
          return ValidationResult(false,
              "gear_photos(com.priredor.musicalgearvault.data.GearPhotoEntity).\n Expected:\n" +
              _infoGearPhotos + "\n Found:\n" + _existingGearPhotos)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both tables are tracked, with no shadow or view tables, so a write to either table marks the
   * observers of that table stale.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "gear_items", "gear_photos")
  }

  public override fun clearAllTables() {
    // The true flag tells Room that foreign keys exist among these tables while it deletes every
    // row from both.
    super.performClear(true, "gear_items", "gear_photos")
  }

  /**
   * Maps GearItemDao to the converters its implementation asks for, so Room can check that the
   * required type converters were supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(GearItemDao::class, GearItemDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, and createAutoMigrations returns an empty list, because this database
   * has no auto-migrations.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily built DAO instance.
   */
  public override fun gearItemDao(): GearItemDao = _gearItemDao.value
}
