/*
 * Implements GearItemDao on Room's SQLiteStatement API. Inserts, updates and deletes go through
 * entity adapters that bind fields to positional parameters. Queries prepare a statement, step
 * through its rows and map columns back to entities. Every method runs through performSuspending:
 * writes ask for a transaction, reads are marked read-only. Statements prepared here are closed in
 * finally blocks, and bindGearItem supplies the twelve column values shared by insert and update.
 */
package com.priredor.musicalgearvault.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class GearItemDao_Impl(
  private val __db: RoomDatabase,
) : GearItemDao {
  private val __insertAdapterOfGearItemEntity: EntityInsertAdapter<GearItemEntity> = object :
      EntityInsertAdapter<GearItemEntity>() {
    // nullif turns an id of 0 into NULL, so SQLite assigns a new id; any other id is inserted as
    // given, and a clash aborts the statement with an error.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `gear_items` (`id`,`itemName`,`category`,`brand`,`model`,`serialNumber`,`year`,`replacementValue`,`quantity`,`location`,`notes`,`photoPath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: GearItemEntity) {
      bindGearItem(statement, entity)
    }
  }

  private val __insertAdapterOfGearPhotoEntity: EntityInsertAdapter<GearPhotoEntity> = object :
      EntityInsertAdapter<GearPhotoEntity>() {
    // Same id handling for photos: the form's new photo rows carry 0 and get fresh ids.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `gear_photos` (`id`,`gearItemId`,`photoPath`) VALUES (nullif(?, 0),?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: GearPhotoEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindLong(2, entity.gearItemId.toLong())
      // photoPath is a NOT NULL column, so it is always bound as text.
      statement.bindText(3, entity.photoPath)
    }
  }

  private val __deleteAdapterOfGearItemEntity: EntityDeleteOrUpdateAdapter<GearItemEntity> = object
      : EntityDeleteOrUpdateAdapter<GearItemEntity>() {
    // Only the id is bound, so the entity's other fields do not affect which row is deleted.
    protected override fun createQuery(): String = "DELETE FROM `gear_items` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: GearItemEntity) {
      statement.bindLong(1, entity.id.toLong())
    }
  }

  private val __updateAdapterOfGearItemEntity: EntityDeleteOrUpdateAdapter<GearItemEntity> = object
      : EntityDeleteOrUpdateAdapter<GearItemEntity>() {
    // bindGearItem fills parameters 1 to 12, including the id in SET; parameter 13 is the WHERE
    // id, so the row keeps its own id.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `gear_items` SET `id` = ?,`itemName` = ?,`category` = ?,`brand` = ?,`model` = ?,`serialNumber` = ?,`year` = ?,`replacementValue` = ?,`quantity` = ?,`location` = ?,`notes` = ?,`photoPath` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: GearItemEntity) {
      bindGearItem(statement, entity)
      statement.bindLong(13, entity.id.toLong())
    }
  }

  /**
   * Positions follow the column lists of the insert and update queries; changing one order without
   * the others puts values into the wrong columns.
   */
  private fun bindGearItem(statement: SQLiteStatement, entity: GearItemEntity) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.itemName)
    statement.bindText(3, entity.category)
    statement.bindText(4, entity.brand)
    statement.bindText(5, entity.model)
    bindTextOrNull(statement, 6, entity.serialNumber)
    val _year: Int? = entity.year
    // A null year is stored as SQL NULL instead of a number.
    if (_year == null) statement.bindNull(7) else statement.bindLong(7, _year.toLong())
    statement.bindDouble(8, entity.replacementValue)
    statement.bindLong(9, entity.quantity.toLong())
    statement.bindText(10, entity.location)
    bindTextOrNull(statement, 11, entity.notes)
    bindTextOrNull(statement, 12, entity.photoPath)
  }

  /**
   * Shared by the nullable text columns serialNumber, notes and photoPath.
   */
  private fun bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) statement.bindNull(index) else statement.bindText(index, value)
  }

  /**
   * Returns SQLite's row id, which for an id of 0 is the newly assigned one.
   */
  public override suspend fun insertGearItem(item: GearItemEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfGearItemEntity.insertAndReturnId(_connection, item)
  }

  /**
   * Changes the row whose id matches; when none matches, nothing changes and no error is raised.
   */
  public override suspend fun updateGearItem(item: GearItemEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfGearItemEntity.handle(_connection, item)
  }

  public override suspend fun deleteGearItem(item: GearItemEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfGearItemEntity.handle(_connection, item)
  }

  /**
   * All rows are inserted inside one transaction, so a failure partway through leaves none of
   * them.
   */
  public override suspend fun insertGearPhotos(photos: List<GearPhotoEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGearPhotoEntity.insert(_connection, photos)
  }

  public override suspend fun getAllGearItems(): List<GearItemEntity> = performSuspending(__db, true,
      false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM gear_items ORDER BY itemName ASC")
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      val _id: Int = getColumnIndexOrThrow(_stmt, "id")
      val _itemName: Int = getColumnIndexOrThrow(_stmt, "itemName")
      val _category: Int = getColumnIndexOrThrow(_stmt, "category")
      val _brand: Int = getColumnIndexOrThrow(_stmt, "brand")
      val _model: Int = getColumnIndexOrThrow(_stmt, "model")
      val _serialNumber: Int = getColumnIndexOrThrow(_stmt, "serialNumber")
      val _year: Int = getColumnIndexOrThrow(_stmt, "year")
      val _replacementValue: Int = getColumnIndexOrThrow(_stmt, "replacementValue")
      val _quantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
      val _location: Int = getColumnIndexOrThrow(_stmt, "location")
      val _notes: Int = getColumnIndexOrThrow(_stmt, "notes")
      val _photoPath: Int = getColumnIndexOrThrow(_stmt, "photoPath")
      val _result: MutableList<GearItemEntity> = mutableListOf()
      // step returns false after the last row, which ends the loop; an empty table gives an empty
      // list.
      while (_stmt.step()) {
        // Nullable columns are tested with isNull first; integers are read as Long and narrowed to
        // Int.
        _result.add(GearItemEntity(
            id = _stmt.getLong(_id).toInt(),
            itemName = _stmt.getText(_itemName),
            category = _stmt.getText(_category),
            brand = _stmt.getText(_brand),
            model = _stmt.getText(_model),
            serialNumber = if (_stmt.isNull(_serialNumber)) null else _stmt.getText(_serialNumber),
            year = if (_stmt.isNull(_year)) null else _stmt.getLong(_year).toInt(),
            replacementValue = _stmt.getDouble(_replacementValue),
            quantity = _stmt.getLong(_quantity).toInt(),
            location = _stmt.getText(_location),
            notes = if (_stmt.isNull(_notes)) null else _stmt.getText(_notes),
            photoPath = if (_stmt.isNull(_photoPath)) null else _stmt.getText(_photoPath)))
      }
      _result
    } finally {
      // Closed in finally, even when mapping a row throws.
      _stmt.close()
    }
  }

  public override suspend fun getPhotoPathsForGearItem(gearItemId: Int): List<String> =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement =
        _connection.prepare("SELECT photoPath FROM gear_photos WHERE gearItemId = ? ORDER BY id ASC")
    try {
      _stmt.bindLong(1, gearItemId.toLong())
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        // Index 0, because the query selects only the photoPath column.
        _result.add(_stmt.getText(0))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getAllGearPhotos(): List<GearPhotoEntity> = performSuspending(__db,
      true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM gear_photos")
    try {
      val _id: Int = getColumnIndexOrThrow(_stmt, "id")
      val _gearItemId: Int = getColumnIndexOrThrow(_stmt, "gearItemId")
      val _photoPath: Int = getColumnIndexOrThrow(_stmt, "photoPath")
      val _result: MutableList<GearPhotoEntity> = mutableListOf()
      while (_stmt.step()) {
        // Constructor arguments go in the order id, gearItemId, photoPath.
        _result.add(GearPhotoEntity(_stmt.getLong(_id).toInt(), _stmt.getLong(_gearItemId).toInt(),
            _stmt.getText(_photoPath)))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAllGearItems(): Unit = execute("DELETE FROM gear_items")

  /**
   * gearItemId is bound as parameter 1 by execute.
   */
  public override suspend fun deletePhotosForGearItem(gearItemId: Int): Unit =
      execute("DELETE FROM gear_photos WHERE gearItemId = ?", gearItemId)

  public override suspend fun deleteAllGearPhotos(): Unit = execute("DELETE FROM gear_photos")

  /**
   * Binds each Int as a long from position 1 and steps once, which is enough for a DELETE; it runs
   * in a write transaction like the adapter methods.
   */
  private suspend fun execute(sql: String, vararg args: Int): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      args.forEachIndexed { _index, _arg -> _stmt.bindLong(_index + 1, _arg.toLong()) }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are needed: every field maps to a plain SQLite type.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
