/*
 * Maps the Student entity to and from the SQLite table `students` through Room, implementing
 * StudentDao. Writes go through three statement adapters built once in init. Each adapter pairs a
 * fixed SQL string with a bind function that fills its positional parameters from a Student. Reads
 * prepare a SELECT, look up column positions by name, step through the rows and rebuild Student
 * objects in constructor order. Every call runs on the RoomDatabase given to the constructor:
 * suspend writes run in a transaction, suspend reads run read-only, and Flow queries rerun
 * whenever `students` changes.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.data.model.Student
import com.example.data.model.StudentType
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Silences compiler warnings of these kinds for the whole class and changes no behaviour.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StudentDao_Impl(
  __db: RoomDatabase,
) : StudentDao {
  /**
   * Database that every adapter and query runs against, set once in init from the constructor
   * argument.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter shared by insertStudent and insertStudents, so single and batch inserts use the
   * same conflict rule and binding.
   */
  private val __insertAdapterOfStudent: EntityInsertAdapter<Student>

  /**
   * Delete adapter keyed only on `id`; every other field of the Student passed in is ignored.
   */
  private val __deleteAdapterOfStudent: EntityDeleteOrUpdateAdapter<Student>

  /**
   * Update adapter that rewrites every column of the row whose `id` equals the entity's id.
   */
  private val __updateAdapterOfStudent: EntityDeleteOrUpdateAdapter<Student>
  /**
   * The adapters are created once and reused by every call; each one prepares its createQuery
   * string on whatever connection the calling method supplies.
   */
  init {
    this.__db = __db
    // Binds thirteen parameters in the same order as the column list, so adding a column needs the
    // SQL and bind updated together.
    this.__insertAdapterOfStudent = object : EntityInsertAdapter<Student>() {
      // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite choose the key when `id` is an
      // integer primary key. OR REPLACE deletes any existing row that clashes on a primary key or
      // unique constraint and writes the new row in its place.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `students` (`id`,`studentId`,`fullName`,`grade`,`studentType`,`whatsappNumber`,`physicalCardNumber`,`batch`,`isWhitelisted`,`registeredAt`,`deviceId`,`deviceModel`,`deviceBoundAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Student) {
        // Position 1 feeds nullif: a new Student built with id 0 binds 0, which is stored as NULL,
        // and the caller gets back the id SQLite assigned.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.studentId)
        statement.bindText(3, entity.fullName)
        statement.bindLong(4, entity.grade.toLong())
        // The enum is stored as text, so StudentType.PHYSICAL is bound as "PHYSICAL". Renaming a
        // constant needs both private converters changed, and rows already written under the old
        // name would then fail to read.
        val _tmp: String = __StudentType_enumToString(entity.studentType)
        statement.bindText(5, _tmp)
        statement.bindText(6, entity.whatsappNumber)
        // Nullable fields are copied to a local and written with bindNull when absent, because
        // bindText takes a non-null String.
        val _tmpPhysicalCardNumber: String? = entity.physicalCardNumber
        if (_tmpPhysicalCardNumber == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPhysicalCardNumber)
        }
        statement.bindText(8, entity.batch)
        // Booleans are stored as integers, with true as 1 and false as 0; the readers below treat
        // any nonzero value as true.
        val _tmp_1: Int = if (entity.isWhitelisted) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        // registeredAt is bound as a Long unchanged, and the list queries sort on it newest first.
        statement.bindLong(10, entity.registeredAt)
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDeviceId)
        }
        val _tmpDeviceModel: String? = entity.deviceModel
        if (_tmpDeviceModel == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDeviceModel)
        }
        val _tmpDeviceBoundAt: String? = entity.deviceBoundAt
        if (_tmpDeviceBoundAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpDeviceBoundAt)
        }
      }
    }
    // Deletes by primary key only. handle reports how many rows matched, but deleteStudent
    // discards that count, so deleting a Student that is not in the table does nothing and raises
    // nothing.
    this.__deleteAdapterOfStudent = object : EntityDeleteOrUpdateAdapter<Student>() {
      protected override fun createQuery(): String = "DELETE FROM `students` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Student) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__updateAdapterOfStudent = object : EntityDeleteOrUpdateAdapter<Student>() {
      // OR ABORT makes a constraint clash fail this statement with an exception and undo its
      // changes, instead of replacing rows as the insert does.
      protected override fun createQuery(): String = "UPDATE OR ABORT `students` SET `id` = ?,`studentId` = ?,`fullName` = ?,`grade` = ?,`studentType` = ?,`whatsappNumber` = ?,`physicalCardNumber` = ?,`batch` = ?,`isWhitelisted` = ?,`registeredAt` = ?,`deviceId` = ?,`deviceModel` = ?,`deviceBoundAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Student) {
        // Parameters 1 to 13 mirror the insert binding, except that id is bound as it is with no
        // nullif, so an id of 0 stays 0.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.studentId)
        statement.bindText(3, entity.fullName)
        statement.bindLong(4, entity.grade.toLong())
        val _tmp: String = __StudentType_enumToString(entity.studentType)
        statement.bindText(5, _tmp)
        statement.bindText(6, entity.whatsappNumber)
        val _tmpPhysicalCardNumber: String? = entity.physicalCardNumber
        if (_tmpPhysicalCardNumber == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPhysicalCardNumber)
        }
        statement.bindText(8, entity.batch)
        val _tmp_1: Int = if (entity.isWhitelisted) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        statement.bindLong(10, entity.registeredAt)
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDeviceId)
        }
        val _tmpDeviceModel: String? = entity.deviceModel
        if (_tmpDeviceModel == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDeviceModel)
        }
        val _tmpDeviceBoundAt: String? = entity.deviceBoundAt
        if (_tmpDeviceBoundAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpDeviceBoundAt)
        }
        // Parameter 14 is the WHERE key and equals parameter 1, so the row keeps its id. A Student
        // whose id matches no row updates nothing and raises no error.
        statement.bindLong(14, entity.id.toLong())
      }
    }
  }

  /**
   * Runs the insert as a read-write transaction and returns the row id SQLite reports, including
   * when OR REPLACE has swapped out an existing row.
   */
  public override suspend fun insertStudent(student: Student): Long = performSuspending(__db,
      false, true) { _connection: SQLiteConnection ->
    val _result: Long = __insertAdapterOfStudent.insertAndReturnId(_connection, student)
    _result
  }

  /**
   * Binds and executes the same insert once per element inside one transaction, so an exception
   * partway through rolls back the earlier rows of the batch. An empty list writes nothing.
   */
  public override suspend fun insertStudents(students: List<Student>): Unit = performSuspending(__db,
      false, true) { _connection: SQLiteConnection ->
    __insertAdapterOfStudent.insert(_connection, students)
  }

  /**
   * Deletes inside a write transaction; only student.id decides which row goes.
   */
  public override suspend fun deleteStudent(student: Student): Unit = performSuspending(__db,
      false, true) { _connection: SQLiteConnection ->
    __deleteAdapterOfStudent.handle(_connection, student)
  }

  /**
   * Overwrites all thirteen columns from the given object, so any stale field in it is written
   * back too; updateStudentGrade changes a single column.
   */
  public override suspend fun updateStudent(student: Student): Unit = performSuspending(__db,
      false, true) { _connection: SQLiteConnection ->
    __updateAdapterOfStudent.handle(_connection, student)
  }

  /**
   * Returns a Flow that runs the query when collected and again after Room sees a write to
   * `students`, emitting a new list each time; an empty table emits an empty list.
   */
  public override fun getAllStudents(): Flow<List<Student>> {
    // Newest registrations come first; rows with an equal registeredAt come back in no fixed
    // order.
    val _sql: String = "SELECT * FROM students ORDER BY registeredAt DESC"
    return createFlow(__db, false, arrayOf("students")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name because SELECT * fixes no positions. If the table lacks a
        // column, getColumnIndexOrThrow throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfStudentType: Int = getColumnIndexOrThrow(_stmt, "studentType")
        val _columnIndexOfWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "whatsappNumber")
        val _columnIndexOfPhysicalCardNumber: Int = getColumnIndexOrThrow(_stmt, "physicalCardNumber")
        val _columnIndexOfBatch: Int = getColumnIndexOrThrow(_stmt, "batch")
        val _columnIndexOfIsWhitelisted: Int = getColumnIndexOrThrow(_stmt, "isWhitelisted")
        val _columnIndexOfRegisteredAt: Int = getColumnIndexOrThrow(_stmt, "registeredAt")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceModel: Int = getColumnIndexOrThrow(_stmt, "deviceModel")
        val _columnIndexOfDeviceBoundAt: Int = getColumnIndexOrThrow(_stmt, "deviceBoundAt")
        val _result: MutableList<Student> = mutableListOf()
        // step moves to the next row and returns false after the last one, so each pass of the
        // loop builds one Student.
        while (_stmt.step()) {
          val _item: Student
          val _tmpId: Int
          // Integer columns come back as Long and are narrowed with toInt, which keeps only the
          // low 32 bits, so a stored value above Int.MAX_VALUE wraps around.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpStudentType: StudentType
          // Any stored text other than exactly ONLINE or PHYSICAL, for example a lowercase online,
          // throws and ends the whole query, not just this row.
          _tmpStudentType = __StudentType_stringToEnum(_stmt.getText(_columnIndexOfStudentType))
          val _tmpWhatsappNumber: String
          _tmpWhatsappNumber = _stmt.getText(_columnIndexOfWhatsappNumber)
          // NULL is tested with isNull and mapped to null explicitly; only non-NULL columns are
          // read with getText.
          val _tmpPhysicalCardNumber: String?
          if (_stmt.isNull(_columnIndexOfPhysicalCardNumber)) {
            _tmpPhysicalCardNumber = null
          } else {
            _tmpPhysicalCardNumber = _stmt.getText(_columnIndexOfPhysicalCardNumber)
          }
          val _tmpBatch: String
          _tmpBatch = _stmt.getText(_columnIndexOfBatch)
          val _tmpIsWhitelisted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsWhitelisted).toInt()
          // Any nonzero integer reads as true, so a stored 2 gives true; this matches the 1 and 0
          // the adapters write.
          _tmpIsWhitelisted = _tmp != 0
          val _tmpRegisteredAt: Long
          _tmpRegisteredAt = _stmt.getLong(_columnIndexOfRegisteredAt)
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceModel: String?
          if (_stmt.isNull(_columnIndexOfDeviceModel)) {
            _tmpDeviceModel = null
          } else {
            _tmpDeviceModel = _stmt.getText(_columnIndexOfDeviceModel)
          }
          val _tmpDeviceBoundAt: String?
          if (_stmt.isNull(_columnIndexOfDeviceBoundAt)) {
            _tmpDeviceBoundAt = null
          } else {
            _tmpDeviceBoundAt = _stmt.getText(_columnIndexOfDeviceBoundAt)
          }
          // The arguments are positional and must follow Student's constructor order. Swapping two
          // String parameters there would still compile and would silently misread rows.
          _item = Student(_tmpId,_tmpStudentId,_tmpFullName,_tmpGrade,_tmpStudentType,_tmpWhatsappNumber,_tmpPhysicalCardNumber,_tmpBatch,_tmpIsWhitelisted,_tmpRegisteredAt,_tmpDeviceId,_tmpDeviceModel,_tmpDeviceBoundAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one Student by its studentId text in a read-only call without a transaction, and
   * returns null when no row matches.
   */
  public override suspend fun getStudentByStudentId(studentId: String): Student? {
    // LIMIT 1 has no ORDER BY, so if several rows share a studentId, SQLite decides which one is
    // returned.
    val _sql: String = "SELECT * FROM students WHERE studentId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is bound before the first step; the match is plain equality on
        // the stored text.
        _stmt.bindText(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfStudentType: Int = getColumnIndexOrThrow(_stmt, "studentType")
        val _columnIndexOfWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "whatsappNumber")
        val _columnIndexOfPhysicalCardNumber: Int = getColumnIndexOrThrow(_stmt, "physicalCardNumber")
        val _columnIndexOfBatch: Int = getColumnIndexOrThrow(_stmt, "batch")
        val _columnIndexOfIsWhitelisted: Int = getColumnIndexOrThrow(_stmt, "isWhitelisted")
        val _columnIndexOfRegisteredAt: Int = getColumnIndexOrThrow(_stmt, "registeredAt")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceModel: Int = getColumnIndexOrThrow(_stmt, "deviceModel")
        val _columnIndexOfDeviceBoundAt: Int = getColumnIndexOrThrow(_stmt, "deviceBoundAt")
        val _result: Student?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpStudentType: StudentType
          _tmpStudentType = __StudentType_stringToEnum(_stmt.getText(_columnIndexOfStudentType))
          val _tmpWhatsappNumber: String
          _tmpWhatsappNumber = _stmt.getText(_columnIndexOfWhatsappNumber)
          val _tmpPhysicalCardNumber: String?
          if (_stmt.isNull(_columnIndexOfPhysicalCardNumber)) {
            _tmpPhysicalCardNumber = null
          } else {
            _tmpPhysicalCardNumber = _stmt.getText(_columnIndexOfPhysicalCardNumber)
          }
          val _tmpBatch: String
          _tmpBatch = _stmt.getText(_columnIndexOfBatch)
          val _tmpIsWhitelisted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsWhitelisted).toInt()
          _tmpIsWhitelisted = _tmp != 0
          val _tmpRegisteredAt: Long
          _tmpRegisteredAt = _stmt.getLong(_columnIndexOfRegisteredAt)
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceModel: String?
          if (_stmt.isNull(_columnIndexOfDeviceModel)) {
            _tmpDeviceModel = null
          } else {
            _tmpDeviceModel = _stmt.getText(_columnIndexOfDeviceModel)
          }
          val _tmpDeviceBoundAt: String?
          if (_stmt.isNull(_columnIndexOfDeviceBoundAt)) {
            _tmpDeviceBoundAt = null
          } else {
            _tmpDeviceBoundAt = _stmt.getText(_columnIndexOfDeviceBoundAt)
          }
          _result = Student(_tmpId,_tmpStudentId,_tmpFullName,_tmpGrade,_tmpStudentType,_tmpWhatsappNumber,_tmpPhysicalCardNumber,_tmpBatch,_tmpIsWhitelisted,_tmpRegisteredAt,_tmpDeviceId,_tmpDeviceModel,_tmpDeviceBoundAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same single-row read as getStudentByStudentId, but keyed on whatsappNumber.
   */
  public override suspend fun getStudentByWhatsapp(whatsapp: String): Student? {
    // Numbers are compared as text, so formatting differences such as spaces or a leading plus
    // sign make otherwise equal numbers miss.
    val _sql: String = "SELECT * FROM students WHERE whatsappNumber = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, whatsapp)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfStudentType: Int = getColumnIndexOrThrow(_stmt, "studentType")
        val _columnIndexOfWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "whatsappNumber")
        val _columnIndexOfPhysicalCardNumber: Int = getColumnIndexOrThrow(_stmt, "physicalCardNumber")
        val _columnIndexOfBatch: Int = getColumnIndexOrThrow(_stmt, "batch")
        val _columnIndexOfIsWhitelisted: Int = getColumnIndexOrThrow(_stmt, "isWhitelisted")
        val _columnIndexOfRegisteredAt: Int = getColumnIndexOrThrow(_stmt, "registeredAt")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceModel: Int = getColumnIndexOrThrow(_stmt, "deviceModel")
        val _columnIndexOfDeviceBoundAt: Int = getColumnIndexOrThrow(_stmt, "deviceBoundAt")
        val _result: Student?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpStudentType: StudentType
          _tmpStudentType = __StudentType_stringToEnum(_stmt.getText(_columnIndexOfStudentType))
          val _tmpWhatsappNumber: String
          _tmpWhatsappNumber = _stmt.getText(_columnIndexOfWhatsappNumber)
          val _tmpPhysicalCardNumber: String?
          if (_stmt.isNull(_columnIndexOfPhysicalCardNumber)) {
            _tmpPhysicalCardNumber = null
          } else {
            _tmpPhysicalCardNumber = _stmt.getText(_columnIndexOfPhysicalCardNumber)
          }
          val _tmpBatch: String
          _tmpBatch = _stmt.getText(_columnIndexOfBatch)
          val _tmpIsWhitelisted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsWhitelisted).toInt()
          _tmpIsWhitelisted = _tmp != 0
          val _tmpRegisteredAt: Long
          _tmpRegisteredAt = _stmt.getLong(_columnIndexOfRegisteredAt)
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceModel: String?
          if (_stmt.isNull(_columnIndexOfDeviceModel)) {
            _tmpDeviceModel = null
          } else {
            _tmpDeviceModel = _stmt.getText(_columnIndexOfDeviceModel)
          }
          val _tmpDeviceBoundAt: String?
          if (_stmt.isNull(_columnIndexOfDeviceBoundAt)) {
            _tmpDeviceBoundAt = null
          } else {
            _tmpDeviceBoundAt = _stmt.getText(_columnIndexOfDeviceBoundAt)
          }
          _result = Student(_tmpId,_tmpStudentId,_tmpFullName,_tmpGrade,_tmpStudentType,_tmpWhatsappNumber,_tmpPhysicalCardNumber,_tmpBatch,_tmpIsWhitelisted,_tmpRegisteredAt,_tmpDeviceId,_tmpDeviceModel,_tmpDeviceBoundAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the student who holds a given physical card number. Rows whose physicalCardNumber is
   * NULL are never returned, because NULL = ? is never true in SQL.
   */
  public override suspend fun getStudentByCard(cardNumber: String): Student? {
    // As with the other lookups, LIMIT 1 without ORDER BY leaves the choice to SQLite if two rows
    // share a card number.
    val _sql: String = "SELECT * FROM students WHERE physicalCardNumber = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cardNumber)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfStudentType: Int = getColumnIndexOrThrow(_stmt, "studentType")
        val _columnIndexOfWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "whatsappNumber")
        val _columnIndexOfPhysicalCardNumber: Int = getColumnIndexOrThrow(_stmt, "physicalCardNumber")
        val _columnIndexOfBatch: Int = getColumnIndexOrThrow(_stmt, "batch")
        val _columnIndexOfIsWhitelisted: Int = getColumnIndexOrThrow(_stmt, "isWhitelisted")
        val _columnIndexOfRegisteredAt: Int = getColumnIndexOrThrow(_stmt, "registeredAt")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceModel: Int = getColumnIndexOrThrow(_stmt, "deviceModel")
        val _columnIndexOfDeviceBoundAt: Int = getColumnIndexOrThrow(_stmt, "deviceBoundAt")
        val _result: Student?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpStudentType: StudentType
          _tmpStudentType = __StudentType_stringToEnum(_stmt.getText(_columnIndexOfStudentType))
          val _tmpWhatsappNumber: String
          _tmpWhatsappNumber = _stmt.getText(_columnIndexOfWhatsappNumber)
          val _tmpPhysicalCardNumber: String?
          if (_stmt.isNull(_columnIndexOfPhysicalCardNumber)) {
            _tmpPhysicalCardNumber = null
          } else {
            _tmpPhysicalCardNumber = _stmt.getText(_columnIndexOfPhysicalCardNumber)
          }
          val _tmpBatch: String
          _tmpBatch = _stmt.getText(_columnIndexOfBatch)
          val _tmpIsWhitelisted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsWhitelisted).toInt()
          _tmpIsWhitelisted = _tmp != 0
          val _tmpRegisteredAt: Long
          _tmpRegisteredAt = _stmt.getLong(_columnIndexOfRegisteredAt)
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceModel: String?
          if (_stmt.isNull(_columnIndexOfDeviceModel)) {
            _tmpDeviceModel = null
          } else {
            _tmpDeviceModel = _stmt.getText(_columnIndexOfDeviceModel)
          }
          val _tmpDeviceBoundAt: String?
          if (_stmt.isNull(_columnIndexOfDeviceBoundAt)) {
            _tmpDeviceBoundAt = null
          } else {
            _tmpDeviceBoundAt = _stmt.getText(_columnIndexOfDeviceBoundAt)
          }
          _result = Student(_tmpId,_tmpStudentId,_tmpFullName,_tmpGrade,_tmpStudentType,_tmpWhatsappNumber,_tmpPhysicalCardNumber,_tmpBatch,_tmpIsWhitelisted,_tmpRegisteredAt,_tmpDeviceId,_tmpDeviceModel,_tmpDeviceBoundAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like getAllStudents but keeps only one grade. The Flow reruns after any write to
   * `students`, including writes to other grades, and then re-emits the list.
   */
  public override fun getStudentsByGrade(grade: Int): Flow<List<Student>> {
    val _sql: String = "SELECT * FROM students WHERE grade = ? ORDER BY registeredAt DESC"
    return createFlow(__db, false, arrayOf("students")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The grade is bound as a Long to compare against the integer column.
        _stmt.bindLong(_argIndex, grade.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfStudentType: Int = getColumnIndexOrThrow(_stmt, "studentType")
        val _columnIndexOfWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "whatsappNumber")
        val _columnIndexOfPhysicalCardNumber: Int = getColumnIndexOrThrow(_stmt, "physicalCardNumber")
        val _columnIndexOfBatch: Int = getColumnIndexOrThrow(_stmt, "batch")
        val _columnIndexOfIsWhitelisted: Int = getColumnIndexOrThrow(_stmt, "isWhitelisted")
        val _columnIndexOfRegisteredAt: Int = getColumnIndexOrThrow(_stmt, "registeredAt")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceModel: Int = getColumnIndexOrThrow(_stmt, "deviceModel")
        val _columnIndexOfDeviceBoundAt: Int = getColumnIndexOrThrow(_stmt, "deviceBoundAt")
        val _result: MutableList<Student> = mutableListOf()
        while (_stmt.step()) {
          val _item: Student
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpStudentType: StudentType
          _tmpStudentType = __StudentType_stringToEnum(_stmt.getText(_columnIndexOfStudentType))
          val _tmpWhatsappNumber: String
          _tmpWhatsappNumber = _stmt.getText(_columnIndexOfWhatsappNumber)
          val _tmpPhysicalCardNumber: String?
          if (_stmt.isNull(_columnIndexOfPhysicalCardNumber)) {
            _tmpPhysicalCardNumber = null
          } else {
            _tmpPhysicalCardNumber = _stmt.getText(_columnIndexOfPhysicalCardNumber)
          }
          val _tmpBatch: String
          _tmpBatch = _stmt.getText(_columnIndexOfBatch)
          val _tmpIsWhitelisted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsWhitelisted).toInt()
          _tmpIsWhitelisted = _tmp != 0
          val _tmpRegisteredAt: Long
          _tmpRegisteredAt = _stmt.getLong(_columnIndexOfRegisteredAt)
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceModel: String?
          if (_stmt.isNull(_columnIndexOfDeviceModel)) {
            _tmpDeviceModel = null
          } else {
            _tmpDeviceModel = _stmt.getText(_columnIndexOfDeviceModel)
          }
          val _tmpDeviceBoundAt: String?
          if (_stmt.isNull(_columnIndexOfDeviceBoundAt)) {
            _tmpDeviceBoundAt = null
          } else {
            _tmpDeviceBoundAt = _stmt.getText(_columnIndexOfDeviceBoundAt)
          }
          _item = Student(_tmpId,_tmpStudentId,_tmpFullName,_tmpGrade,_tmpStudentType,_tmpWhatsappNumber,_tmpPhysicalCardNumber,_tmpBatch,_tmpIsWhitelisted,_tmpRegisteredAt,_tmpDeviceId,_tmpDeviceModel,_tmpDeviceBoundAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of every row with no ORDER BY, so callers must not rely on the order. Unlike
   * getAllStudents, it returns once and does not watch the table.
   */
  public override suspend fun getStudentsList(): List<Student> {
    val _sql: String = "SELECT * FROM students"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfFullName: Int = getColumnIndexOrThrow(_stmt, "fullName")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfStudentType: Int = getColumnIndexOrThrow(_stmt, "studentType")
        val _columnIndexOfWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "whatsappNumber")
        val _columnIndexOfPhysicalCardNumber: Int = getColumnIndexOrThrow(_stmt, "physicalCardNumber")
        val _columnIndexOfBatch: Int = getColumnIndexOrThrow(_stmt, "batch")
        val _columnIndexOfIsWhitelisted: Int = getColumnIndexOrThrow(_stmt, "isWhitelisted")
        val _columnIndexOfRegisteredAt: Int = getColumnIndexOrThrow(_stmt, "registeredAt")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceModel: Int = getColumnIndexOrThrow(_stmt, "deviceModel")
        val _columnIndexOfDeviceBoundAt: Int = getColumnIndexOrThrow(_stmt, "deviceBoundAt")
        val _result: MutableList<Student> = mutableListOf()
        while (_stmt.step()) {
          val _item: Student
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpFullName: String
          _tmpFullName = _stmt.getText(_columnIndexOfFullName)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpStudentType: StudentType
          _tmpStudentType = __StudentType_stringToEnum(_stmt.getText(_columnIndexOfStudentType))
          val _tmpWhatsappNumber: String
          _tmpWhatsappNumber = _stmt.getText(_columnIndexOfWhatsappNumber)
          val _tmpPhysicalCardNumber: String?
          if (_stmt.isNull(_columnIndexOfPhysicalCardNumber)) {
            _tmpPhysicalCardNumber = null
          } else {
            _tmpPhysicalCardNumber = _stmt.getText(_columnIndexOfPhysicalCardNumber)
          }
          val _tmpBatch: String
          _tmpBatch = _stmt.getText(_columnIndexOfBatch)
          val _tmpIsWhitelisted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsWhitelisted).toInt()
          _tmpIsWhitelisted = _tmp != 0
          val _tmpRegisteredAt: Long
          _tmpRegisteredAt = _stmt.getLong(_columnIndexOfRegisteredAt)
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceModel: String?
          if (_stmt.isNull(_columnIndexOfDeviceModel)) {
            _tmpDeviceModel = null
          } else {
            _tmpDeviceModel = _stmt.getText(_columnIndexOfDeviceModel)
          }
          val _tmpDeviceBoundAt: String?
          if (_stmt.isNull(_columnIndexOfDeviceBoundAt)) {
            _tmpDeviceBoundAt = null
          } else {
            _tmpDeviceBoundAt = _stmt.getText(_columnIndexOfDeviceBoundAt)
          }
          _item = Student(_tmpId,_tmpStudentId,_tmpFullName,_tmpGrade,_tmpStudentType,_tmpWhatsappNumber,_tmpPhysicalCardNumber,_tmpBatch,_tmpIsWhitelisted,_tmpRegisteredAt,_tmpDeviceId,_tmpDeviceModel,_tmpDeviceBoundAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the grade column, inside a write transaction, of every row whose studentId
   * matches. If nothing matches, nothing changes and no error is raised, since the row count is
   * never checked.
   */
  public override suspend fun updateStudentGrade(studentId: String, grade: Int): Unit {
    val _sql: String = "UPDATE students SET grade = ? WHERE studentId = ?"
    return performSuspending(__db, false, true) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are numbered left to right in the SQL: position 1 is the SET value grade
        // and position 2 is the WHERE key studentId.
        _stmt.bindLong(_argIndex, grade.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, studentId)
        // One step executes the UPDATE; the statement returns no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps only the students whose id is in validIds and deletes the rest. The SQL is built on each
   * call because the number of placeholders depends on the list size: [3, 7, 9] gives DELETE FROM
   * students WHERE id NOT IN (?,?,?).
   */
  public override suspend fun deleteStudentsNotIn(validIds: List<Int>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM students WHERE id NOT IN (")
    val _inputSize: Int = validIds.size
    // An empty list appends no placeholders and leaves NOT IN (). SQLite treats that as an empty
    // set, so every row is deleted.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs as one write transaction, so readers see either all the deletions or none of them.
    return performSuspending(__db, false, true) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Values are bound in list order starting at 1, so [3, 7, 9] puts 3 at position 1 and 9 at
        // position 3. A duplicate id only repeats a value and does not change which rows are
        // deleted.
        for (_item: Int in validIds) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in a write transaction; the table and its schema remain, and Flow collectors
   * then receive empty lists.
   */
  public override suspend fun deleteAllStudents(): Unit {
    val _sql: String = "DELETE FROM students"
    return performSuspending(__db, false, true) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes each StudentType as its constant name. The when is exhaustive, so adding a constant
   * stops compilation here until the new constant is mapped.
   */
  private fun __StudentType_enumToString(`value`: StudentType): String = when (`value`) {
    StudentType.ONLINE -> "ONLINE"
    StudentType.PHYSICAL -> "PHYSICAL"
  }

  /**
   * Inverse of the function above. Any stored text outside the two known names throws
   * IllegalArgumentException, which aborts the read that called it.
   */
  private fun __StudentType_stringToEnum(`value`: String): StudentType = when (`value`) {
    "ONLINE" -> StudentType.ONLINE
    "PHYSICAL" -> StudentType.PHYSICAL
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " +
        `value`)
  }

  public companion object {
    /**
     * Reports that this DAO needs no type converter classes, since the private functions above
     * handle StudentType.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
