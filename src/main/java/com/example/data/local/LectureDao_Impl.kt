/*
 * Stores and reads Lecture rows in the `lectures` table of a Room database, turning each Lecture
 * into bound SQL parameters on the way in and each result row back into a Lecture on the way out.
 * Three statement adapters are built once in init. The suspending write methods pass them a
 * connection that performSuspending opens inside a write transaction. The Flow-returning queries
 * run through createFlow, which watches `lectures` and re-runs the SELECT after any write marks
 * that table changed. getLectureById and getLecturesList run one read-only query and return a
 * snapshot.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.Lecture

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("ConvertSecondaryConstructorToPrimary", "NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName",
		"RedundantVisibilityModifier", "RemoveRedundantBackticks", "UNUSED_ANONYMOUS_PARAMETER", "CAST_NEVER_SUCCEEDS")
@OptIn(ExperimentalMultiplatform::class)
public class LectureDao_Impl(
  __db: RoomDatabase,
) : LectureDao {
  /**
   * Single database handle that every method uses for connections and flows; it is assigned once
   * in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Reused by both insertLecture and insertAllLectures; its statement replaces an existing row
   * instead of failing on a conflicting id.
   */
  private val __insertAdapterOfLecture: EntityInsertAdapter<Lecture>

  /**
   * Removes rows by primary key only, so deleteLecture needs just a Lecture with the right id.
   */
  private val __deleteAdapterOfLecture: EntityDeleteOrUpdateAdapter<Lecture>

  /**
   * Rewrites every column of one row, found by the Lecture's id.
   */
  private val __updateAdapterOfLecture: EntityDeleteOrUpdateAdapter<Lecture>
  /**
   * Assigns the database and builds the three adapters, each pairing SQL text with a bind
   * function; the same adapter objects serve every call for the life of this DAO.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfLecture = object : EntityInsertAdapter<Lecture>() {
      // The fifteen placeholders map in order to bind indexes 1 to 15 below. nullif(?, 0) turns an
      // id of 0 into SQL NULL, so a Lecture created with id 0 is stored with a NULL id, and for an
      // integer primary key SQLite then chooses the next rowid. Any other id is written as given,
      // and OR REPLACE deletes any existing row that clashes on that id or another unique
      // constraint before inserting the new one.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `lectures` (`id`,`title`,`subject`,`grade`,`classType`,`weekNumber`,`youtubeVideoId`,`isLive`,`durationMinutes`,`description`,`teacherName`,`pdfNotesUrl`,`liveClassUrl`,`scheduledTime`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // The bind order must match the column list in createQuery; adding a column means shifting
      // every later index here and in the update adapter.
      protected override fun bind(statement: SQLiteStatement, entity: Lecture) {
        // An id of 0 is bound as 0 and becomes NULL only inside SQL through nullif, which is what
        // lets the table assign a fresh id.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.subject)
        // Int fields are widened to Long because SQLite integers are bound through bindLong; reads
        // narrow them back with toInt().
        statement.bindLong(4, entity.grade.toLong())
        statement.bindText(5, entity.classType)
        statement.bindLong(6, entity.weekNumber.toLong())
        statement.bindText(7, entity.youtubeVideoId)
        // Booleans are stored as 1 for true and 0 for false; the live-lecture queries filter on
        // isLive = 1, so this exact encoding matters.
        val _tmp: Int = if (entity.isLive) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.durationMinutes.toLong())
        statement.bindText(10, entity.description)
        statement.bindText(11, entity.teacherName)
        // Each nullable URL is copied to a local so the null check and the bindText call see the
        // same value; null is written as SQL NULL, not as empty text.
        val _tmpPdfNotesUrl: String? = entity.pdfNotesUrl
        if (_tmpPdfNotesUrl == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPdfNotesUrl)
        }
        val _tmpLiveClassUrl: String? = entity.liveClassUrl
        if (_tmpLiveClassUrl == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpLiveClassUrl)
        }
        // scheduledTime is stored as the text the Lecture holds, unparsed, and createdAt as a
        // 64-bit integer, the column that getAllLectures and the live queries sort newest first.
        statement.bindText(14, entity.scheduledTime)
        statement.bindLong(15, entity.createdAt)
      }
    }
    this.__deleteAdapterOfLecture = object : EntityDeleteOrUpdateAdapter<Lecture>() {
      // Matches on id alone, so the other fields of the passed Lecture are ignored; an id that
      // matches no row deletes nothing and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `lectures` WHERE `id` = ?"

      // Binds the only placeholder, the id in the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: Lecture) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__updateAdapterOfLecture = object : EntityDeleteOrUpdateAdapter<Lecture>() {
      // The SET list covers all fifteen columns in the same order as the insert, and the sixteenth
      // placeholder selects the row. Because both `id` = ? and WHERE `id` = ? receive entity.id, a
      // row's id never changes through this statement. With OR ABORT, a constraint violation fails
      // this statement, undoes its change and surfaces as an exception from updateLecture.
      protected override fun createQuery(): String = "UPDATE OR ABORT `lectures` SET `id` = ?,`title` = ?,`subject` = ?,`grade` = ?,`classType` = ?,`weekNumber` = ?,`youtubeVideoId` = ?,`isLive` = ?,`durationMinutes` = ?,`description` = ?,`teacherName` = ?,`pdfNotesUrl` = ?,`liveClassUrl` = ?,`scheduledTime` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Lecture) {
        // Indexes 1 to 15 repeat the insert binding exactly, so both adapters store a Lecture in
        // the same column form.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.subject)
        statement.bindLong(4, entity.grade.toLong())
        statement.bindText(5, entity.classType)
        statement.bindLong(6, entity.weekNumber.toLong())
        statement.bindText(7, entity.youtubeVideoId)
        // Same 1 or 0 encoding as the insert, so a row keeps matching isLive = 1 after an update
        // with isLive true.
        val _tmp: Int = if (entity.isLive) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.durationMinutes.toLong())
        statement.bindText(10, entity.description)
        statement.bindText(11, entity.teacherName)
        // Null URLs clear the stored value to NULL, so updating with a null pdfNotesUrl removes a
        // previously stored link.
        val _tmpPdfNotesUrl: String? = entity.pdfNotesUrl
        if (_tmpPdfNotesUrl == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPdfNotesUrl)
        }
        val _tmpLiveClassUrl: String? = entity.liveClassUrl
        if (_tmpLiveClassUrl == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpLiveClassUrl)
        }
        statement.bindText(14, entity.scheduledTime)
        statement.bindLong(15, entity.createdAt)
        // This binds the WHERE clause; a Lecture whose id is not in the table updates zero rows
        // without error.
        statement.bindLong(16, entity.id.toLong())
      }
    }
  }

  /**
   * The flags open a writable connection (not read-only) inside a transaction. The insert adapter
   * returns the rowid SQLite reports for the new row. With id 0 this is the generated id: in a
   * table whose largest integer primary key is 41 the new row usually gets 42. With an explicit
   * id, the result is that id.
   */
  public override suspend fun insertLecture(lecture: Lecture): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfLecture.insertAndReturnId(_connection, lecture)
    _result
  }

  /**
   * The whole list is written in one transaction, so an exception on a later row also rolls back
   * the earlier rows of the same call. Because each row goes through INSERT OR REPLACE, two
   * entries with the same nonzero id leave only the later one stored.
   */
  public override suspend fun insertAllLectures(lectures: List<Lecture>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLecture.insert(_connection, lectures)
  }

  /**
   * Runs the id-keyed DELETE in a write transaction; the change marks `lectures` invalidated, so
   * open flows re-query afterwards.
   */
  public override suspend fun deleteLecture(lecture: Lecture): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfLecture.handle(_connection, lecture)
  }

  /**
   * Runs the full-row UPDATE in a write transaction; success or zero matching rows both return
   * normally, and only a constraint failure throws.
   */
  public override suspend fun updateLecture(lecture: Lecture): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfLecture.handle(_connection, lecture)
  }

  /**
   * Sorts by grade ascending, then classType as text in descending order, then week ascending,
   * then newest createdAt first. For example, grade-3 rows with classType "b" and "a" list all "b"
   * rows before the "a" rows, each group ordered by week 1, 2, 3.
   */
  public override fun getAllLectures(): Flow<List<Lecture>> {
    val _sql: String = "SELECT * FROM lectures ORDER BY grade ASC, classType DESC, weekNumber ASC, createdAt DESC"
    // The false argument runs the block outside a transaction. The table array names what the flow
    // watches: each collector gets a first list, then a new list after every committed write that
    // touches `lectures`, including those made by this DAO's insert, update and delete methods.
    return createFlow(__db, false, arrayOf("lectures")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup or a row read throws, so
      // every run releases the statement it prepared.
      try {
        // Column positions are resolved by name once, before the row loop, so the mapping does not
        // depend on the table's column order; a missing column throws here, before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfClassType: Int = getColumnIndexOrThrow(_stmt, "classType")
        val _columnIndexOfWeekNumber: Int = getColumnIndexOrThrow(_stmt, "weekNumber")
        val _columnIndexOfYoutubeVideoId: Int = getColumnIndexOrThrow(_stmt, "youtubeVideoId")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacherName")
        val _columnIndexOfPdfNotesUrl: Int = getColumnIndexOrThrow(_stmt, "pdfNotesUrl")
        val _columnIndexOfLiveClassUrl: Int = getColumnIndexOrThrow(_stmt, "liveClassUrl")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // An empty table or a filter with no matches yields an empty list, never null.
        val _result: MutableList<Lecture> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: Lecture
          val _tmpId: Int
          // The stored integer is read as Long and narrowed with toInt(), which keeps only its low
          // 32 bits.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          // title, subject and the other non-null String fields are read with getText directly,
          // with no null check, unlike the two URL columns further down.
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpClassType: String
          _tmpClassType = _stmt.getText(_columnIndexOfClassType)
          val _tmpWeekNumber: Int
          _tmpWeekNumber = _stmt.getLong(_columnIndexOfWeekNumber).toInt()
          val _tmpYoutubeVideoId: String
          _tmpYoutubeVideoId = _stmt.getText(_columnIndexOfYoutubeVideoId)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          // Any nonzero stored value reads back as true, while the live queries match only a value
          // of exactly 1.
          _tmpIsLive = _tmp != 0
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          // The NULL check decides between Kotlin null and the stored text, which mirrors how the
          // adapters write a null URL as SQL NULL.
          val _tmpPdfNotesUrl: String?
          if (_stmt.isNull(_columnIndexOfPdfNotesUrl)) {
            _tmpPdfNotesUrl = null
          } else {
            _tmpPdfNotesUrl = _stmt.getText(_columnIndexOfPdfNotesUrl)
          }
          val _tmpLiveClassUrl: String?
          if (_stmt.isNull(_columnIndexOfLiveClassUrl)) {
            _tmpLiveClassUrl = null
          } else {
            _tmpLiveClassUrl = _stmt.getText(_columnIndexOfLiveClassUrl)
          }
          val _tmpScheduledTime: String
          _tmpScheduledTime = _stmt.getText(_columnIndexOfScheduledTime)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Arguments are positional, so this order must match the parameter order of Lecture's
          // constructor; a swapped pair of same-typed fields such as title and subject would
          // compile but store values in the wrong properties.
          _item = Lecture(_tmpId,_tmpTitle,_tmpSubject,_tmpGrade,_tmpClassType,_tmpWeekNumber,_tmpYoutubeVideoId,_tmpIsLive,_tmpDurationMinutes,_tmpDescription,_tmpTeacherName,_tmpPdfNotesUrl,_tmpLiveClassUrl,_tmpScheduledTime,_tmpCreatedAt)
          _result.add(_item)
        }
        // The finished list is the value this flow emits for the current state of the table.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row mapping as getAllLectures, limited to one grade and ordered by classType
   * descending, then week. Rows that tie on both keys come back in no guaranteed order, because
   * createdAt is not part of this ORDER BY.
   */
  public override fun getLecturesByGrade(grade: Int): Flow<List<Lecture>> {
    val _sql: String = "SELECT * FROM lectures WHERE grade = ? ORDER BY classType DESC, weekNumber ASC"
    return createFlow(__db, false, arrayOf("lectures")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite parameters are 1-based, so the single grade placeholder is index 1; the value is
        // bound again on every re-run of the flow.
        _stmt.bindLong(_argIndex, grade.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfClassType: Int = getColumnIndexOrThrow(_stmt, "classType")
        val _columnIndexOfWeekNumber: Int = getColumnIndexOrThrow(_stmt, "weekNumber")
        val _columnIndexOfYoutubeVideoId: Int = getColumnIndexOrThrow(_stmt, "youtubeVideoId")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacherName")
        val _columnIndexOfPdfNotesUrl: Int = getColumnIndexOrThrow(_stmt, "pdfNotesUrl")
        val _columnIndexOfLiveClassUrl: Int = getColumnIndexOrThrow(_stmt, "liveClassUrl")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Lecture> = mutableListOf()
        while (_stmt.step()) {
          val _item: Lecture
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpClassType: String
          _tmpClassType = _stmt.getText(_columnIndexOfClassType)
          val _tmpWeekNumber: Int
          _tmpWeekNumber = _stmt.getLong(_columnIndexOfWeekNumber).toInt()
          val _tmpYoutubeVideoId: String
          _tmpYoutubeVideoId = _stmt.getText(_columnIndexOfYoutubeVideoId)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          _tmpIsLive = _tmp != 0
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpPdfNotesUrl: String?
          if (_stmt.isNull(_columnIndexOfPdfNotesUrl)) {
            _tmpPdfNotesUrl = null
          } else {
            _tmpPdfNotesUrl = _stmt.getText(_columnIndexOfPdfNotesUrl)
          }
          val _tmpLiveClassUrl: String?
          if (_stmt.isNull(_columnIndexOfLiveClassUrl)) {
            _tmpLiveClassUrl = null
          } else {
            _tmpLiveClassUrl = _stmt.getText(_columnIndexOfLiveClassUrl)
          }
          val _tmpScheduledTime: String
          _tmpScheduledTime = _stmt.getText(_columnIndexOfScheduledTime)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Lecture(_tmpId,_tmpTitle,_tmpSubject,_tmpGrade,_tmpClassType,_tmpWeekNumber,_tmpYoutubeVideoId,_tmpIsLive,_tmpDurationMinutes,_tmpDescription,_tmpTeacherName,_tmpPdfNotesUrl,_tmpLiveClassUrl,_tmpScheduledTime,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both filters must hold: for grade 5 and a classType value "x", only rows with grade 5 and
   * classType exactly "x" are returned, ordered by week.
   */
  public override fun getLecturesByGradeAndType(grade: Int, classType: String): Flow<List<Lecture>> {
    val _sql: String = "SELECT * FROM lectures WHERE grade = ? AND classType = ? ORDER BY weekNumber ASC"
    return createFlow(__db, false, arrayOf("lectures")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, grade.toLong())
        // The second placeholder, the classType comparison, takes the text exactly as passed.
        _argIndex = 2
        _stmt.bindText(_argIndex, classType)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfClassType: Int = getColumnIndexOrThrow(_stmt, "classType")
        val _columnIndexOfWeekNumber: Int = getColumnIndexOrThrow(_stmt, "weekNumber")
        val _columnIndexOfYoutubeVideoId: Int = getColumnIndexOrThrow(_stmt, "youtubeVideoId")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacherName")
        val _columnIndexOfPdfNotesUrl: Int = getColumnIndexOrThrow(_stmt, "pdfNotesUrl")
        val _columnIndexOfLiveClassUrl: Int = getColumnIndexOrThrow(_stmt, "liveClassUrl")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Lecture> = mutableListOf()
        while (_stmt.step()) {
          val _item: Lecture
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpClassType: String
          _tmpClassType = _stmt.getText(_columnIndexOfClassType)
          val _tmpWeekNumber: Int
          _tmpWeekNumber = _stmt.getLong(_columnIndexOfWeekNumber).toInt()
          val _tmpYoutubeVideoId: String
          _tmpYoutubeVideoId = _stmt.getText(_columnIndexOfYoutubeVideoId)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          _tmpIsLive = _tmp != 0
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpPdfNotesUrl: String?
          if (_stmt.isNull(_columnIndexOfPdfNotesUrl)) {
            _tmpPdfNotesUrl = null
          } else {
            _tmpPdfNotesUrl = _stmt.getText(_columnIndexOfPdfNotesUrl)
          }
          val _tmpLiveClassUrl: String?
          if (_stmt.isNull(_columnIndexOfLiveClassUrl)) {
            _tmpLiveClassUrl = null
          } else {
            _tmpLiveClassUrl = _stmt.getText(_columnIndexOfLiveClassUrl)
          }
          val _tmpScheduledTime: String
          _tmpScheduledTime = _stmt.getText(_columnIndexOfScheduledTime)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Lecture(_tmpId,_tmpTitle,_tmpSubject,_tmpGrade,_tmpClassType,_tmpWeekNumber,_tmpYoutubeVideoId,_tmpIsLive,_tmpDurationMinutes,_tmpDescription,_tmpTeacherName,_tmpPdfNotesUrl,_tmpLiveClassUrl,_tmpScheduledTime,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only rows stored with isLive = 1 across all grades, lowest grade first and newest
   * createdAt first within each grade.
   */
  public override fun getAllLiveLectures(): Flow<List<Lecture>> {
    val _sql: String = "SELECT * FROM lectures WHERE isLive = 1 ORDER BY grade ASC, createdAt DESC"
    return createFlow(__db, false, arrayOf("lectures")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfClassType: Int = getColumnIndexOrThrow(_stmt, "classType")
        val _columnIndexOfWeekNumber: Int = getColumnIndexOrThrow(_stmt, "weekNumber")
        val _columnIndexOfYoutubeVideoId: Int = getColumnIndexOrThrow(_stmt, "youtubeVideoId")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacherName")
        val _columnIndexOfPdfNotesUrl: Int = getColumnIndexOrThrow(_stmt, "pdfNotesUrl")
        val _columnIndexOfLiveClassUrl: Int = getColumnIndexOrThrow(_stmt, "liveClassUrl")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Lecture> = mutableListOf()
        while (_stmt.step()) {
          val _item: Lecture
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpClassType: String
          _tmpClassType = _stmt.getText(_columnIndexOfClassType)
          val _tmpWeekNumber: Int
          _tmpWeekNumber = _stmt.getLong(_columnIndexOfWeekNumber).toInt()
          val _tmpYoutubeVideoId: String
          _tmpYoutubeVideoId = _stmt.getText(_columnIndexOfYoutubeVideoId)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          _tmpIsLive = _tmp != 0
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpPdfNotesUrl: String?
          if (_stmt.isNull(_columnIndexOfPdfNotesUrl)) {
            _tmpPdfNotesUrl = null
          } else {
            _tmpPdfNotesUrl = _stmt.getText(_columnIndexOfPdfNotesUrl)
          }
          val _tmpLiveClassUrl: String?
          if (_stmt.isNull(_columnIndexOfLiveClassUrl)) {
            _tmpLiveClassUrl = null
          } else {
            _tmpLiveClassUrl = _stmt.getText(_columnIndexOfLiveClassUrl)
          }
          val _tmpScheduledTime: String
          _tmpScheduledTime = _stmt.getText(_columnIndexOfScheduledTime)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Lecture(_tmpId,_tmpTitle,_tmpSubject,_tmpGrade,_tmpClassType,_tmpWeekNumber,_tmpYoutubeVideoId,_tmpIsLive,_tmpDurationMinutes,_tmpDescription,_tmpTeacherName,_tmpPdfNotesUrl,_tmpLiveClassUrl,_tmpScheduledTime,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Grade 0 rows are added to any requested grade. For grade 5, live rows with grade 5 or grade 0
   * are returned together, newest createdAt first, with no grade grouping.
   */
  public override fun getLiveLecturesForGrade(grade: Int): Flow<List<Lecture>> {
    val _sql: String = "SELECT * FROM lectures WHERE isLive = 1 AND (grade = ? OR grade = 0) ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("lectures")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same bound value feeds only `grade = ?`; the 0 in the query is a literal and needs
        // no binding.
        _stmt.bindLong(_argIndex, grade.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfClassType: Int = getColumnIndexOrThrow(_stmt, "classType")
        val _columnIndexOfWeekNumber: Int = getColumnIndexOrThrow(_stmt, "weekNumber")
        val _columnIndexOfYoutubeVideoId: Int = getColumnIndexOrThrow(_stmt, "youtubeVideoId")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacherName")
        val _columnIndexOfPdfNotesUrl: Int = getColumnIndexOrThrow(_stmt, "pdfNotesUrl")
        val _columnIndexOfLiveClassUrl: Int = getColumnIndexOrThrow(_stmt, "liveClassUrl")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Lecture> = mutableListOf()
        while (_stmt.step()) {
          val _item: Lecture
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpClassType: String
          _tmpClassType = _stmt.getText(_columnIndexOfClassType)
          val _tmpWeekNumber: Int
          _tmpWeekNumber = _stmt.getLong(_columnIndexOfWeekNumber).toInt()
          val _tmpYoutubeVideoId: String
          _tmpYoutubeVideoId = _stmt.getText(_columnIndexOfYoutubeVideoId)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          _tmpIsLive = _tmp != 0
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpPdfNotesUrl: String?
          if (_stmt.isNull(_columnIndexOfPdfNotesUrl)) {
            _tmpPdfNotesUrl = null
          } else {
            _tmpPdfNotesUrl = _stmt.getText(_columnIndexOfPdfNotesUrl)
          }
          val _tmpLiveClassUrl: String?
          if (_stmt.isNull(_columnIndexOfLiveClassUrl)) {
            _tmpLiveClassUrl = null
          } else {
            _tmpLiveClassUrl = _stmt.getText(_columnIndexOfLiveClassUrl)
          }
          val _tmpScheduledTime: String
          _tmpScheduledTime = _stmt.getText(_columnIndexOfScheduledTime)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Lecture(_tmpId,_tmpTitle,_tmpSubject,_tmpGrade,_tmpClassType,_tmpWeekNumber,_tmpYoutubeVideoId,_tmpIsLive,_tmpDurationMinutes,_tmpDescription,_tmpTeacherName,_tmpPdfNotesUrl,_tmpLiveClassUrl,_tmpScheduledTime,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike the flows, this runs once. The flags request a read-only connection with no
   * transaction. LIMIT 1 plus a single step() produce either one Lecture or null.
   */
  public override suspend fun getLectureById(id: Int): Lecture? {
    val _sql: String = "SELECT * FROM lectures WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as given; an id of 0 matches only a row actually stored with id 0, so it
        // does not find a row that nullif assigned a generated id.
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfClassType: Int = getColumnIndexOrThrow(_stmt, "classType")
        val _columnIndexOfWeekNumber: Int = getColumnIndexOrThrow(_stmt, "weekNumber")
        val _columnIndexOfYoutubeVideoId: Int = getColumnIndexOrThrow(_stmt, "youtubeVideoId")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacherName")
        val _columnIndexOfPdfNotesUrl: Int = getColumnIndexOrThrow(_stmt, "pdfNotesUrl")
        val _columnIndexOfLiveClassUrl: Int = getColumnIndexOrThrow(_stmt, "liveClassUrl")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // Assigned exactly once, on either branch below, so the value returned after the finally
        // block is always set.
        val _result: Lecture?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpClassType: String
          _tmpClassType = _stmt.getText(_columnIndexOfClassType)
          val _tmpWeekNumber: Int
          _tmpWeekNumber = _stmt.getLong(_columnIndexOfWeekNumber).toInt()
          val _tmpYoutubeVideoId: String
          _tmpYoutubeVideoId = _stmt.getText(_columnIndexOfYoutubeVideoId)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          _tmpIsLive = _tmp != 0
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpPdfNotesUrl: String?
          if (_stmt.isNull(_columnIndexOfPdfNotesUrl)) {
            _tmpPdfNotesUrl = null
          } else {
            _tmpPdfNotesUrl = _stmt.getText(_columnIndexOfPdfNotesUrl)
          }
          val _tmpLiveClassUrl: String?
          if (_stmt.isNull(_columnIndexOfLiveClassUrl)) {
            _tmpLiveClassUrl = null
          } else {
            _tmpLiveClassUrl = _stmt.getText(_columnIndexOfLiveClassUrl)
          }
          val _tmpScheduledTime: String
          _tmpScheduledTime = _stmt.getText(_columnIndexOfScheduledTime)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = Lecture(_tmpId,_tmpTitle,_tmpSubject,_tmpGrade,_tmpClassType,_tmpWeekNumber,_tmpYoutubeVideoId,_tmpIsLive,_tmpDurationMinutes,_tmpDescription,_tmpTeacherName,_tmpPdfNotesUrl,_tmpLiveClassUrl,_tmpScheduledTime,_tmpCreatedAt)
        } else {
          // No row with that id gives null, not an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-time read-only snapshot of every row; with no ORDER BY the list order is whatever SQLite
   * returns, and later writes do not update the returned list.
   */
  public override suspend fun getLecturesList(): List<Lecture> {
    val _sql: String = "SELECT * FROM lectures"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfClassType: Int = getColumnIndexOrThrow(_stmt, "classType")
        val _columnIndexOfWeekNumber: Int = getColumnIndexOrThrow(_stmt, "weekNumber")
        val _columnIndexOfYoutubeVideoId: Int = getColumnIndexOrThrow(_stmt, "youtubeVideoId")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfDurationMinutes: Int = getColumnIndexOrThrow(_stmt, "durationMinutes")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfTeacherName: Int = getColumnIndexOrThrow(_stmt, "teacherName")
        val _columnIndexOfPdfNotesUrl: Int = getColumnIndexOrThrow(_stmt, "pdfNotesUrl")
        val _columnIndexOfLiveClassUrl: Int = getColumnIndexOrThrow(_stmt, "liveClassUrl")
        val _columnIndexOfScheduledTime: Int = getColumnIndexOrThrow(_stmt, "scheduledTime")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Lecture> = mutableListOf()
        while (_stmt.step()) {
          val _item: Lecture
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpGrade: Int
          _tmpGrade = _stmt.getLong(_columnIndexOfGrade).toInt()
          val _tmpClassType: String
          _tmpClassType = _stmt.getText(_columnIndexOfClassType)
          val _tmpWeekNumber: Int
          _tmpWeekNumber = _stmt.getLong(_columnIndexOfWeekNumber).toInt()
          val _tmpYoutubeVideoId: String
          _tmpYoutubeVideoId = _stmt.getText(_columnIndexOfYoutubeVideoId)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          _tmpIsLive = _tmp != 0
          val _tmpDurationMinutes: Int
          _tmpDurationMinutes = _stmt.getLong(_columnIndexOfDurationMinutes).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpTeacherName: String
          _tmpTeacherName = _stmt.getText(_columnIndexOfTeacherName)
          val _tmpPdfNotesUrl: String?
          if (_stmt.isNull(_columnIndexOfPdfNotesUrl)) {
            _tmpPdfNotesUrl = null
          } else {
            _tmpPdfNotesUrl = _stmt.getText(_columnIndexOfPdfNotesUrl)
          }
          val _tmpLiveClassUrl: String?
          if (_stmt.isNull(_columnIndexOfLiveClassUrl)) {
            _tmpLiveClassUrl = null
          } else {
            _tmpLiveClassUrl = _stmt.getText(_columnIndexOfLiveClassUrl)
          }
          val _tmpScheduledTime: String
          _tmpScheduledTime = _stmt.getText(_columnIndexOfScheduledTime)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Lecture(_tmpId,_tmpTitle,_tmpSubject,_tmpGrade,_tmpClassType,_tmpWeekNumber,_tmpYoutubeVideoId,_tmpIsLive,_tmpDurationMinutes,_tmpDescription,_tmpTeacherName,_tmpPdfNotesUrl,_tmpLiveClassUrl,_tmpScheduledTime,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in one write transaction; the change invalidates `lectures`, so each open
   * flow then emits an empty list.
   */
  public override suspend fun deleteAllLectures(): Unit {
    val _sql: String = "DELETE FROM lectures"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step() executes the DELETE; its return value is not used because the statement
        // produces no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps only rows whose id is in validIds. The SQL text is built before a connection is opened,
   * with one placeholder per list element: [4, 9, 12] produces NOT IN (?,?,?) bound to 4, 9 and 12
   * at indexes 1 to 3. A repeated id just adds one more placeholder. For an empty list the text
   * ends in NOT IN (), which SQLite treats as true for every row, so all lectures are deleted.
   */
  public override suspend fun deleteLecturesNotIn(validIds: List<Int>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM lectures WHERE id NOT IN (")
    val _inputSize: Int = validIds.size
    // Writes one comma-separated "?" for each element, so the placeholder count always equals
    // validIds.size.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Values are bound in list order starting at index 1, matching each placeholder's position
        // in the text.
        for (_item: Int in validIds) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        // Executes the DELETE inside the write transaction; one step() runs the whole statement.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the type converter classes this DAO needs. The list is empty because every Lecture field
   * is stored through the plain text, integer and NULL bindings used above.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
