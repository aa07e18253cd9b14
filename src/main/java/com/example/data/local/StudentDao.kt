/*
 * Declares Room queries for the students table. It lists students by grade and name and looks one
 * up by WhatsApp number, student id or card number. These lookups use LIMIT 1 with no ORDER BY,
 * and the table has no unique index on those columns. Which of several matching rows comes back is
 * therefore not fixed by the query.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.Student
import kotlinx.coroutines.flow.Flow

@Dao
interface StudentDao {
    /**
     * Text comparison is case-sensitive by default in SQLite. Within a grade, names starting with
     * lowercase sort after all capitalised ones.
     */
    @Query("SELECT * FROM students ORDER BY grade ASC, fullName ASC")
    fun getAllStudents(): Flow<List<Student>>

    @Query("SELECT * FROM students ORDER BY grade ASC, fullName ASC")
    suspend fun getStudentsList(): List<Student>

    @Query("SELECT * FROM students WHERE grade = :grade ORDER BY fullName ASC")
    fun getStudentsByGrade(grade: Int): Flow<List<Student>>

    @Query("SELECT * FROM students WHERE whatsappNumber = :whatsapp LIMIT 1")
    suspend fun getStudentByWhatsapp(whatsapp: String): Student?

    @Query("SELECT * FROM students WHERE studentId = :studentId LIMIT 1")
    suspend fun getStudentByStudentId(studentId: String): Student?

    @Query("SELECT * FROM students WHERE physicalCardNumber = :cardNumber LIMIT 1")
    suspend fun getStudentByCard(cardNumber: String): Student?

    @Update
    suspend fun updateStudent(student: Student)

    /**
     * id is the only unique key, so REPLACE overwrites the row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStudent(student: Student): Long

    @Delete
    suspend fun deleteStudent(student: Student)

    @Query("DELETE FROM students")
    suspend fun deleteAllStudents()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStudents(students: List<Student>)

    /**
     * Sets the grade on every row with this studentId. If none match, nothing changes.
     */
    @Query("UPDATE students SET grade = :grade WHERE studentId = :studentId")
    suspend fun updateStudentGrade(studentId: String, grade: Int)

    /**
     * An empty list deletes all students.
     */
    @Query("DELETE FROM students WHERE id NOT IN (:validIds)")
    suspend fun deleteStudentsNotIn(validIds: List<Int>)

}
