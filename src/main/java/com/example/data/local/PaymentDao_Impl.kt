/*
 * Maps PaymentRecord rows to and from the payments table of a Room database and implements the
 * PaymentDao queries on the SQLite connection API. Writes go through performSuspending with the
 * read-only flag off and the transaction flag on, and one-shot reads run read-only. The two Flow
 * methods re-run their query whenever Room reports a change to payments. Every SELECT reads rows
 * through __readPaymentRecord, which relies on the stringToEnum helpers. Every enum write goes
 * through the matching enumToString helper, so the stored text is the constant's name. Each method
 * prepares its own statement and closes it in a finally block.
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
import com.example.data.model.PaymentMethod
import com.example.data.model.PaymentRecord
import com.example.data.model.PaymentStatus
import com.example.data.model.StudentType
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PaymentDao_Impl(
  __db: RoomDatabase,
) : PaymentDao {
  /**
   * The database that every adapter and query runs against; it is set once in init from the
   * constructor argument.
   */
  private val __db: RoomDatabase

  /**
   * Writes a full PaymentRecord as one row. With INSERT OR REPLACE, a row that collides with an
   * existing one on a unique key, such as a nonzero id already present, replaces that row instead
   * of failing.
   */
  private val __insertAdapterOfPaymentRecord: EntityInsertAdapter<PaymentRecord>

  /**
   * Deletes by id alone; the other fields of the record passed in are ignored.
   */
  private val __deleteAdapterOfPaymentRecord: EntityDeleteOrUpdateAdapter<PaymentRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfPaymentRecord = object : EntityInsertAdapter<PaymentRecord>() {
      // An id of 0 becomes NULL through nullif, so the database assigns a new id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `payments` (`id`,`studentWhatsappNumber`,`studentId`,`studentName`,`studentType`,`grade`,`weekNumber`,`month`,`amountLkr`,`paymentMethod`,`slipReferenceNumber`,`slipBankName`,`slipImageNote`,`physicalCardNumber`,`status`,`timestamp`,`approvedAt`,`adminNotes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds values in the order of the column list in createQuery, positions 1 to 18. Reordering
      // either side without the other would store values in the wrong columns. Each nullable field
      // binds SQL NULL when it is null.
      protected override fun bind(statement: SQLiteStatement, entity: PaymentRecord) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.studentWhatsappNumber)
        statement.bindText(3, entity.studentId)
        statement.bindText(4, entity.studentName)
        // Enums are written as their constant names, and the stringToEnum helpers read those names
        // back.
        statement.bindText(5, __StudentType_enumToString(entity.studentType))
        statement.bindLong(6, entity.grade.toLong())
        statement.bindLong(7, entity.weekNumber.toLong())
        statement.bindText(8, entity.month)
        // The amount is stored as a floating-point value, with no rounding applied here.
        statement.bindDouble(9, entity.amountLkr)
        statement.bindText(10, __PaymentMethod_enumToString(entity.paymentMethod))
        val _tmpSlipReferenceNumber: String? = entity.slipReferenceNumber
        if (_tmpSlipReferenceNumber == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpSlipReferenceNumber)
        }
        val _tmpSlipBankName: String? = entity.slipBankName
        if (_tmpSlipBankName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpSlipBankName)
        }
        val _tmpSlipImageNote: String? = entity.slipImageNote
        if (_tmpSlipImageNote == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSlipImageNote)
        }
        val _tmpPhysicalCardNumber: String? = entity.physicalCardNumber
        if (_tmpPhysicalCardNumber == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPhysicalCardNumber)
        }
        statement.bindText(15, __PaymentStatus_enumToString(entity.status))
        // This timestamp is the column that every ORDER BY ... DESC query below sorts on, so the
        // newest record by this value wins.
        statement.bindLong(16, entity.timestamp)
        val _tmpApprovedAt: Long? = entity.approvedAt
        if (_tmpApprovedAt == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpApprovedAt)
        }
        val _tmpAdminNotes: String? = entity.adminNotes
        if (_tmpAdminNotes == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpAdminNotes)
        }
      }
    }
    this.__deleteAdapterOfPaymentRecord = object : EntityDeleteOrUpdateAdapter<PaymentRecord>() {
      protected override fun createQuery(): String = "DELETE FROM `payments` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentRecord) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
  }

  /**
   * Returns the row id from insertAndReturnId. For a record with id 0, this is the id the database
   * just assigned through nullif.
   */
  public override suspend fun insertPayment(payment: PaymentRecord): Long = performSuspending(__db,
      false, true) { _connection: SQLiteConnection ->
    val _result: Long = __insertAdapterOfPaymentRecord.insertAndReturnId(_connection, payment)
    _result
  }

  /**
   * Removes the row whose id equals payment.id. If no row matches, nothing changes and no error is
   * raised.
   */
  public override suspend fun deletePayment(payment: PaymentRecord): Unit = performSuspending(__db,
      false, true) { _connection: SQLiteConnection ->
    __deleteAdapterOfPaymentRecord.handle(_connection, payment)
  }

  /**
   * Emits the whole table newest first, then emits again each time a write to payments invalidates
   * the query, so collectors always see a fresh list.
   */
  public override fun getAllPayments(): Flow<List<PaymentRecord>> {
    val _sql: String = "SELECT * FROM payments ORDER BY timestamp DESC"
    // "payments" is the set of observed tables; a write to any other table does not trigger a new
    // emission.
    return createFlow(__db, false, arrayOf("payments")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a row fails to convert, for example on an
      // unrecognised enum name; that exception then reaches the collector.
      try {
        val _result: MutableList<PaymentRecord> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readPaymentRecord(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same query as getAllPayments, but only once, returning a snapshot that does not
   * update later.
   */
  public override suspend fun getPaymentsList(): List<PaymentRecord> {
    val _sql: String = "SELECT * FROM payments ORDER BY timestamp DESC"
    // Read-only and outside a transaction, which is enough for a single SELECT.
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<PaymentRecord> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readPaymentRecord(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both the WhatsApp number and the student id must match the stored text exactly. A student with
   * the right number but a different id gets no rows.
   */
  public override fun getPaymentsForStudent(whatsapp: String, studentId: String): Flow<List<PaymentRecord>> {
    val _sql: String = "SELECT * FROM payments WHERE studentWhatsappNumber = ? AND studentId = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("payments")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, whatsapp)
        _argIndex = 2
        _stmt.bindText(_argIndex, studentId)
        val _result: MutableList<PaymentRecord> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readPaymentRecord(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the newest APPROVED payment for this student and month, or null. month is compared as
   * exact text, so callers must format it the same way it was stored.
   */
  public override suspend fun getApprovedPaymentForMonth(
    whatsapp: String,
    studentId: String,
    month: String,
  ): PaymentRecord? {
    val _sql: String = "SELECT * FROM payments WHERE studentWhatsappNumber = ? AND studentId = ? AND month = ? AND status = 'APPROVED' ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, whatsapp)
        _argIndex = 2
        _stmt.bindText(_argIndex, studentId)
        _argIndex = 3
        _stmt.bindText(_argIndex, month)
        // When step() returns false, no row matched, and the result is null rather than an
        // exception.
        if (_stmt.step()) __readPaymentRecord(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches on card number and month without any student columns, so a card payment is found
   * whichever student details were recorded with it.
   */
  public override suspend fun getApprovedCardPaymentForMonth(cardNumber: String, month: String): PaymentRecord? {
    val _sql: String = "SELECT * FROM payments WHERE physicalCardNumber = ? AND month = ? AND status = 'APPROVED' ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cardNumber)
        _argIndex = 2
        _stmt.bindText(_argIndex, month)
        if (_stmt.step()) __readPaymentRecord(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike the approved variants, any status counts here. A PENDING or REJECTED record newer than
   * an approval is therefore what comes back.
   */
  public override suspend fun getLatestPaymentForStudent(whatsapp: String, studentId: String): PaymentRecord? {
    val _sql: String = "SELECT * FROM payments WHERE studentWhatsappNumber = ? AND studentId = ? ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, whatsapp)
        _argIndex = 2
        _stmt.bindText(_argIndex, studentId)
        if (_stmt.step()) __readPaymentRecord(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Ignores month, so the result is the most recent approval across all months, or null if the
   * student has none.
   */
  public override suspend fun getLatestApprovedPaymentForStudent(whatsapp: String, studentId: String): PaymentRecord? {
    val _sql: String = "SELECT * FROM payments WHERE studentWhatsappNumber = ? AND studentId = ? AND status = 'APPROVED' ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, whatsapp)
        _argIndex = 2
        _stmt.bindText(_argIndex, studentId)
        if (_stmt.step()) __readPaymentRecord(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Card-based counterpart of the method above: the newest approval for the card in any month.
   */
  public override suspend fun getLatestApprovedPaymentForCard(cardNumber: String): PaymentRecord? {
    val _sql: String = "SELECT * FROM payments WHERE physicalCardNumber = ? AND status = 'APPROVED' ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cardNumber)
        if (_stmt.step()) __readPaymentRecord(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites status, approvedAt and adminNotes together. Passing null for approvedAt or notes
   * clears the stored value instead of keeping it. An id with no matching row changes nothing and
   * raises no error.
   */
  public override suspend fun updatePaymentStatus(
    paymentId: Int,
    status: PaymentStatus,
    approvedAt: Long?,
    notes: String?,
  ): Unit {
    val _sql: String = "UPDATE payments SET status = ?, approvedAt = ?, adminNotes = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bound by name, so the literal 'APPROVED' in the queries above matches.
        _stmt.bindText(_argIndex, __PaymentStatus_enumToString(status))
        _argIndex = 2
        if (approvedAt == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, approvedAt)
        }
        _argIndex = 3
        if (notes == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, notes)
        }
        _argIndex = 4
        _stmt.bindLong(_argIndex, paymentId.toLong())
        // A single step() runs the UPDATE, since there are no result rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds one placeholder per id. For example, [3, 7] gives DELETE FROM payments WHERE id NOT IN
   * (?,?) bound to 3 and 7, which removes every other row. The SQL is built before the lambda
   * because its length depends on the list size.
   */
  public override suspend fun deletePaymentsNotIn(validIds: List<Int>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM payments WHERE id NOT IN (")
    val _inputSize: Int = validIds.size
    // With an empty list this produces NOT IN (). SQLite accepts that and treats it as true for
    // every row, so the whole table is cleared.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the ids in list order to positions 1 through n, matching the placeholders; a
        // duplicate id just binds the same value twice.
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
   * weekNumber is matched without month, so week 2 of different months counts as the same week.
   * Any status qualifies, and the newest record wins.
   */
  public override suspend fun getPaymentForCardWeek(cardNumber: String, weekNumber: Int): PaymentRecord? {
    val _sql: String = "SELECT * FROM payments WHERE physicalCardNumber = ? AND weekNumber = ? ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, cardNumber)
        _argIndex = 2
        _stmt.bindLong(_argIndex, weekNumber.toLong())
        if (_stmt.step()) __readPaymentRecord(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same week lookup, keyed by student instead of card; returns null when the student has no
   * record for that week number.
   */
  public override suspend fun getPaymentForStudentWeek(
    whatsapp: String,
    studentId: String,
    weekNumber: Int,
  ): PaymentRecord? {
    val _sql: String = "SELECT * FROM payments WHERE studentWhatsappNumber = ? AND studentId = ? AND weekNumber = ? ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, whatsapp)
        _argIndex = 2
        _stmt.bindText(_argIndex, studentId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, weekNumber.toLong())
        if (_stmt.step()) __readPaymentRecord(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the current row. Columns are found by name, so the SELECT * column order does not
   * matter.
   */
  private fun __readPaymentRecord(_stmt: SQLiteStatement): PaymentRecord {
    // getColumnIndexOrThrow throws if a column is missing from the result, and these lookups
    // repeat for every row read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfStudentWhatsappNumber: Int = getColumnIndexOrThrow(_stmt, "studentWhatsappNumber")
    val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
    val _columnIndexOfStudentName: Int = getColumnIndexOrThrow(_stmt, "studentName")
    val _columnIndexOfStudentType: Int = getColumnIndexOrThrow(_stmt, "studentType")
    val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
    val _columnIndexOfWeekNumber: Int = getColumnIndexOrThrow(_stmt, "weekNumber")
    val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
    val _columnIndexOfAmountLkr: Int = getColumnIndexOrThrow(_stmt, "amountLkr")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfSlipReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "slipReferenceNumber")
    val _columnIndexOfSlipBankName: Int = getColumnIndexOrThrow(_stmt, "slipBankName")
    val _columnIndexOfSlipImageNote: Int = getColumnIndexOrThrow(_stmt, "slipImageNote")
    val _columnIndexOfPhysicalCardNumber: Int = getColumnIndexOrThrow(_stmt, "physicalCardNumber")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
    val _columnIndexOfApprovedAt: Int = getColumnIndexOrThrow(_stmt, "approvedAt")
    val _columnIndexOfAdminNotes: Int = getColumnIndexOrThrow(_stmt, "adminNotes")
    // Integer columns are read as Long and narrowed with toInt, which keeps only the low 32 bits
    // of larger values.
    val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
    val _tmpStudentWhatsappNumber: String = _stmt.getText(_columnIndexOfStudentWhatsappNumber)
    val _tmpStudentId: String = _stmt.getText(_columnIndexOfStudentId)
    val _tmpStudentName: String = _stmt.getText(_columnIndexOfStudentName)
    // An unknown stored name makes the conversion throw IllegalArgumentException, which aborts the
    // whole query, not just this row.
    val _tmpStudentType: StudentType = __StudentType_stringToEnum(_stmt.getText(_columnIndexOfStudentType))
    val _tmpGrade: Int = _stmt.getLong(_columnIndexOfGrade).toInt()
    val _tmpWeekNumber: Int = _stmt.getLong(_columnIndexOfWeekNumber).toInt()
    val _tmpMonth: String = _stmt.getText(_columnIndexOfMonth)
    val _tmpAmountLkr: Double = _stmt.getDouble(_columnIndexOfAmountLkr)
    val _tmpPaymentMethod: PaymentMethod = __PaymentMethod_stringToEnum(_stmt.getText(_columnIndexOfPaymentMethod))
    // Nullable columns are checked with isNull first, so a SQL NULL becomes Kotlin null instead of
    // being read as text.
    val _tmpSlipReferenceNumber: String?
    if (_stmt.isNull(_columnIndexOfSlipReferenceNumber)) {
      _tmpSlipReferenceNumber = null
    } else {
      _tmpSlipReferenceNumber = _stmt.getText(_columnIndexOfSlipReferenceNumber)
    }
    val _tmpSlipBankName: String?
    if (_stmt.isNull(_columnIndexOfSlipBankName)) {
      _tmpSlipBankName = null
    } else {
      _tmpSlipBankName = _stmt.getText(_columnIndexOfSlipBankName)
    }
    val _tmpSlipImageNote: String?
    if (_stmt.isNull(_columnIndexOfSlipImageNote)) {
      _tmpSlipImageNote = null
    } else {
      _tmpSlipImageNote = _stmt.getText(_columnIndexOfSlipImageNote)
    }
    val _tmpPhysicalCardNumber: String?
    if (_stmt.isNull(_columnIndexOfPhysicalCardNumber)) {
      _tmpPhysicalCardNumber = null
    } else {
      _tmpPhysicalCardNumber = _stmt.getText(_columnIndexOfPhysicalCardNumber)
    }
    val _tmpStatus: PaymentStatus = __PaymentStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
    val _tmpTimestamp: Long = _stmt.getLong(_columnIndexOfTimestamp)
    val _tmpApprovedAt: Long?
    if (_stmt.isNull(_columnIndexOfApprovedAt)) {
      _tmpApprovedAt = null
    } else {
      _tmpApprovedAt = _stmt.getLong(_columnIndexOfApprovedAt)
    }
    val _tmpAdminNotes: String?
    if (_stmt.isNull(_columnIndexOfAdminNotes)) {
      _tmpAdminNotes = null
    } else {
      _tmpAdminNotes = _stmt.getText(_columnIndexOfAdminNotes)
    }
    // Arguments are positional, so their order must follow the PaymentRecord constructor
    // parameters.
    return PaymentRecord(_tmpId,_tmpStudentWhatsappNumber,_tmpStudentId,_tmpStudentName,_tmpStudentType,_tmpGrade,_tmpWeekNumber,_tmpMonth,_tmpAmountLkr,_tmpPaymentMethod,_tmpSlipReferenceNumber,_tmpSlipBankName,_tmpSlipImageNote,_tmpPhysicalCardNumber,_tmpStatus,_tmpTimestamp,_tmpApprovedAt,_tmpAdminNotes)
  }

  /**
   * Each enumToString helper returns exactly the constant's name. It must stay the inverse of the
   * matching stringToEnum helper, or stored rows stop reading back.
   */
  private fun __StudentType_enumToString(`value`: StudentType): String = when (`value`) {
    StudentType.ONLINE -> "ONLINE"
    StudentType.PHYSICAL -> "PHYSICAL"
  }

  private fun __PaymentMethod_enumToString(`value`: PaymentMethod): String = when (`value`) {
    PaymentMethod.FREE_WEEK_ONE -> "FREE_WEEK_ONE"
    PaymentMethod.BANK_SLIP_UPLOAD -> "BANK_SLIP_UPLOAD"
    PaymentMethod.PHYSICAL_CARD_APPROVAL -> "PHYSICAL_CARD_APPROVAL"
  }

  private fun __PaymentStatus_enumToString(`value`: PaymentStatus): String = when (`value`) {
    PaymentStatus.FREE_ACCESS -> "FREE_ACCESS"
    PaymentStatus.PENDING -> "PENDING"
    PaymentStatus.APPROVED -> "APPROVED"
    PaymentStatus.REJECTED -> "REJECTED"
  }

  /**
   * Stored text must equal a constant name exactly, including case; anything else throws.
   */
  private fun __StudentType_stringToEnum(`value`: String): StudentType = when (`value`) {
    "ONLINE" -> StudentType.ONLINE
    "PHYSICAL" -> StudentType.PHYSICAL
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " +
        `value`)
  }

  private fun __PaymentMethod_stringToEnum(`value`: String): PaymentMethod = when (`value`) {
    "FREE_WEEK_ONE" -> PaymentMethod.FREE_WEEK_ONE
    "BANK_SLIP_UPLOAD" -> PaymentMethod.BANK_SLIP_UPLOAD
    "PHYSICAL_CARD_APPROVAL" -> PaymentMethod.PHYSICAL_CARD_APPROVAL
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " +
        `value`)
  }

  /**
   * Covers the four statuses. Because of the else branch, a status added to the enum compiles here
   * but throws when read, while the exhaustive when in __PaymentStatus_enumToString would fail to
   * compile until that status is handled.
   */
  private fun __PaymentStatus_stringToEnum(`value`: String): PaymentStatus = when (`value`) {
    "FREE_ACCESS" -> PaymentStatus.FREE_ACCESS
    "PENDING" -> PaymentStatus.PENDING
    "APPROVED" -> PaymentStatus.APPROVED
    "REJECTED" -> PaymentStatus.REJECTED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " +
        `value`)
  }

  /**
   * No type converters are needed; the enum mappings are done inline by the functions above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
