/*
 * Defines the Room database over three tables: students, lectures and payments. Room calls the
 * open delegate built here when it opens a connection. The delegate creates the tables on a new
 * file, drops them on request and checks that the live tables still match the expected columns.
 * The invalidation tracker watches the same three tables, and each DAO is built once and bound to
 * this database object. Table names and column shapes appear in three places: the CREATE
 * statements, the validation maps and the tracker and clear lists. A change to a table must be
 * made in all of them.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's lazy builds the DAO on first access and reuses it afterwards. Its default mode is
   * synchronized, so two threads asking at once still get one instance. Passing this lets the DAO
   * use this database's connections. The lecture and payment DAOs below follow the same pattern.
   */
  private val _studentDao: Lazy<StudentDao> = lazy {
    StudentDao_Impl(this)
  }

  private val _lectureDao: Lazy<LectureDao> = lazy {
    LectureDao_Impl(this)
  }

  private val _paymentDao: Lazy<PaymentDao> = lazy {
    PaymentDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Room compares the first hash with the one stored in room_master_table to decide whether the
    // file's schema matches version 4. The second hash is also accepted as a match. Neither value
    // should be edited by hand.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4, "eca6f3a594298c3ad7fb06af6b82a8b8", "aa252a1f83f36e473f0b623db64b06eb") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Each CREATE uses IF NOT EXISTS, so running it again on existing tables does nothing
        // instead of failing. The nullable columns here must be exactly the ones whose notNull
        // flag is false in onValidateSchema, or the next open fails validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `students` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentId` TEXT NOT NULL, `fullName` TEXT NOT NULL, `grade` INTEGER NOT NULL, `studentType` TEXT NOT NULL, `whatsappNumber` TEXT NOT NULL, `physicalCardNumber` TEXT, `batch` TEXT NOT NULL, `isWhitelisted` INTEGER NOT NULL, `registeredAt` INTEGER NOT NULL, `deviceId` TEXT, `deviceModel` TEXT, `deviceBoundAt` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lectures` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `subject` TEXT NOT NULL, `grade` INTEGER NOT NULL, `classType` TEXT NOT NULL, `weekNumber` INTEGER NOT NULL, `youtubeVideoId` TEXT NOT NULL, `isLive` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, `description` TEXT NOT NULL, `teacherName` TEXT NOT NULL, `pdfNotesUrl` TEXT, `liveClassUrl` TEXT, `scheduledTime` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentWhatsappNumber` TEXT NOT NULL, `studentId` TEXT NOT NULL, `studentName` TEXT NOT NULL, `studentType` TEXT NOT NULL, `grade` INTEGER NOT NULL, `weekNumber` INTEGER NOT NULL, `month` TEXT NOT NULL, `amountLkr` REAL NOT NULL, `paymentMethod` TEXT NOT NULL, `slipReferenceNumber` TEXT, `slipBankName` TEXT, `slipImageNote` TEXT, `physicalCardNumber` TEXT, `status` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `approvedAt` INTEGER, `adminNotes` TEXT)")
        // The master table stores the schema hash that is checked on later opens. INSERT OR
        // REPLACE on the fixed id 42 keeps a single row, overwriting any earlier hash.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eca6f3a594298c3ad7fb06af6b82a8b8')")
      }

      // Drops only the three entity tables and leaves room_master_table alone. IF EXISTS lets this
      // run even if a table was never created.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `students`")
        connection.execSQL("DROP TABLE IF EXISTS `lectures`")
        connection.execSQL("DROP TABLE IF EXISTS `payments`")
      }

      // No extra work happens after creation, because createAllTables has already built
      // everything, and the tables start empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up invalidation tracking on the opened connection. Flow queries in the DAOs rely on
        // this to be told when a table changes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Removes full-text-search sync triggers before migrations touch the tables. The tracker
        // below declares no shadow tables, so no FTS table exists in this schema.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks students, then lectures, then payments, and returns at the first table that
      // differs. A broken students table therefore hides any mismatch in the later two. Each check
      // builds the expected TableInfo and compares it with what read() finds in the live file.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsStudents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are column name, SQL type, notNull, primary-key position (1 only for id, 0
        // for every other column) and no default value. Nullable fields such as physicalCardNumber
        // are listed with notNull false.
        _columnsStudents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsStudents.put("studentId", TableInfo.Column("studentId", "TEXT", true, 0, null, 1))
        _columnsStudents.put("fullName", TableInfo.Column("fullName", "TEXT", true, 0, null, 1))
        _columnsStudents.put("grade", TableInfo.Column("grade", "INTEGER", true, 0, null, 1))
        _columnsStudents.put("studentType", TableInfo.Column("studentType", "TEXT", true, 0, null, 1))
        _columnsStudents.put("whatsappNumber", TableInfo.Column("whatsappNumber", "TEXT", true, 0, null, 1))
        _columnsStudents.put("physicalCardNumber", TableInfo.Column("physicalCardNumber", "TEXT", false, 0, null, 1))
        _columnsStudents.put("batch", TableInfo.Column("batch", "TEXT", true, 0, null, 1))
        _columnsStudents.put("isWhitelisted", TableInfo.Column("isWhitelisted", "INTEGER", true, 0, null, 1))
        _columnsStudents.put("registeredAt", TableInfo.Column("registeredAt", "INTEGER", true, 0, null, 1))
        _columnsStudents.put("deviceId", TableInfo.Column("deviceId", "TEXT", false, 0, null, 1))
        _columnsStudents.put("deviceModel", TableInfo.Column("deviceModel", "TEXT", false, 0, null, 1))
        _columnsStudents.put("deviceBoundAt", TableInfo.Column("deviceBoundAt", "TEXT", false, 0, null, 1))
        // Empty foreign-key and index sets mean the live table must have none either. An index
        // added to the table but not listed here makes validation fail.
        val _foreignKeysStudents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStudents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStudents: TableInfo = TableInfo("students", _columnsStudents, _foreignKeysStudents, _indicesStudents)
        val _existingStudents: TableInfo = read(connection, "students")
        // TableInfo equality covers name, columns, foreign keys and indices. The failure message
        // prints the expected shape and then the found shape, so the differing column can be
        // compared side by side.
        if (!_infoStudents.equals(_existingStudents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |students(com.example.data.model.Student).
              | Expected:
              |""".trimMargin() + _infoStudents + """
              |
              | Found:
              |""".trimMargin() + _existingStudents)
        }
        val _columnsLectures: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLectures.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsLectures.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsLectures.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, 1))
        _columnsLectures.put("grade", TableInfo.Column("grade", "INTEGER", true, 0, null, 1))
        _columnsLectures.put("classType", TableInfo.Column("classType", "TEXT", true, 0, null, 1))
        _columnsLectures.put("weekNumber", TableInfo.Column("weekNumber", "INTEGER", true, 0, null, 1))
        _columnsLectures.put("youtubeVideoId", TableInfo.Column("youtubeVideoId", "TEXT", true, 0, null, 1))
        _columnsLectures.put("isLive", TableInfo.Column("isLive", "INTEGER", true, 0, null, 1))
        _columnsLectures.put("durationMinutes", TableInfo.Column("durationMinutes", "INTEGER", true, 0, null, 1))
        _columnsLectures.put("description", TableInfo.Column("description", "TEXT", true, 0, null, 1))
        _columnsLectures.put("teacherName", TableInfo.Column("teacherName", "TEXT", true, 0, null, 1))
        // pdfNotesUrl and liveClassUrl are the only nullable lecture columns, matching the CREATE
        // statement for lectures.
        _columnsLectures.put("pdfNotesUrl", TableInfo.Column("pdfNotesUrl", "TEXT", false, 0, null, 1))
        _columnsLectures.put("liveClassUrl", TableInfo.Column("liveClassUrl", "TEXT", false, 0, null, 1))
        _columnsLectures.put("scheduledTime", TableInfo.Column("scheduledTime", "TEXT", true, 0, null, 1))
        _columnsLectures.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysLectures: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLectures: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLectures: TableInfo = TableInfo("lectures", _columnsLectures, _foreignKeysLectures, _indicesLectures)
        val _existingLectures: TableInfo = read(connection, "lectures")
        if (!_infoLectures.equals(_existingLectures)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |lectures(com.example.data.model.Lecture).
              | Expected:
              |""".trimMargin() + _infoLectures + """
              |
              | Found:
              |""".trimMargin() + _existingLectures)
        }
        val _columnsPayments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPayments.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsPayments.put("studentWhatsappNumber", TableInfo.Column("studentWhatsappNumber", "TEXT", true, 0, null, 1))
        _columnsPayments.put("studentId", TableInfo.Column("studentId", "TEXT", true, 0, null, 1))
        _columnsPayments.put("studentName", TableInfo.Column("studentName", "TEXT", true, 0, null, 1))
        _columnsPayments.put("studentType", TableInfo.Column("studentType", "TEXT", true, 0, null, 1))
        _columnsPayments.put("grade", TableInfo.Column("grade", "INTEGER", true, 0, null, 1))
        _columnsPayments.put("weekNumber", TableInfo.Column("weekNumber", "INTEGER", true, 0, null, 1))
        _columnsPayments.put("month", TableInfo.Column("month", "TEXT", true, 0, null, 1))
        // amountLkr is the only REAL column in the schema. The nullable payment columns are the
        // three slip columns, physicalCardNumber, approvedAt and adminNotes.
        _columnsPayments.put("amountLkr", TableInfo.Column("amountLkr", "REAL", true, 0, null, 1))
        _columnsPayments.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0, null, 1))
        _columnsPayments.put("slipReferenceNumber", TableInfo.Column("slipReferenceNumber", "TEXT", false, 0, null, 1))
        _columnsPayments.put("slipBankName", TableInfo.Column("slipBankName", "TEXT", false, 0, null, 1))
        _columnsPayments.put("slipImageNote", TableInfo.Column("slipImageNote", "TEXT", false, 0, null, 1))
        _columnsPayments.put("physicalCardNumber", TableInfo.Column("physicalCardNumber", "TEXT", false, 0, null, 1))
        _columnsPayments.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsPayments.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
        _columnsPayments.put("approvedAt", TableInfo.Column("approvedAt", "INTEGER", false, 0, null, 1))
        _columnsPayments.put("adminNotes", TableInfo.Column("adminNotes", "TEXT", false, 0, null, 1))
        val _foreignKeysPayments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPayments: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPayments: TableInfo = TableInfo("payments", _columnsPayments, _foreignKeysPayments, _indicesPayments)
        val _existingPayments: TableInfo = read(connection, "payments")
        if (!_infoPayments.equals(_existingPayments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |payments(com.example.data.model.PaymentRecord).
              | Expected:
              |""".trimMargin() + _infoPayments + """
              |
              | Found:
              |""".trimMargin() + _existingPayments)
        }
        // Reached only when all three tables matched; a null message together with true means the
        // schema is valid.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The shadow-table and view maps are empty because there are no FTS tables or views. Only the
    // three named tables can trigger change notifications to observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "students", "lectures", "payments")
  }

  public override fun clearAllTables() {
    // false tells Room it does not need to handle foreign keys, which fits the empty foreign-key
    // sets above. Rows are removed from all three tables but the tables themselves remain.
    super.performClear(false, "students", "lectures", "payments")
  }

  /**
   * Links each DAO interface to the converter classes its implementation needs. This lets Room
   * check that those converters were supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(StudentDao::class, StudentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LectureDao::class, LectureDao_Impl.requiredConverters)
    _typeConvertersMap.put(PaymentDao::class, PaymentDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, and createAutoMigrations below also returns an empty
   * list.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the same lazily built instance on every call.
   */
  public override fun studentDao(): StudentDao = _studentDao.value

  public override fun lectureDao(): LectureDao = _lectureDao.value

  public override fun paymentDao(): PaymentDao = _paymentDao.value
}
