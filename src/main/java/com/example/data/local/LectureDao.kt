/*
 * Declares Room queries for the lectures table: Flow reads that re-emit when the table changes,
 * suspend one-shot reads, and writes. getAllLectures and getLecturesList run the same query, one
 * to observe and one to take a snapshot. Calling insertAllLectures and then deleteLecturesNotIn
 * with the same ids leaves exactly those lectures.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.Lecture
import kotlinx.coroutines.flow.Flow

@Dao
interface LectureDao {
    /**
     * scheduledTime is TEXT, so the order is lexical string order, not parsed time.
     */
    @Query("SELECT * FROM lectures ORDER BY scheduledTime DESC")
    fun getAllLectures(): Flow<List<Lecture>>

    @Query("SELECT * FROM lectures ORDER BY scheduledTime DESC")
    suspend fun getLecturesList(): List<Lecture>

    /**
     * Returns null when no lecture has this id.
     */
    @Query("SELECT * FROM lectures WHERE id = :id LIMIT 1")
    suspend fun getLectureById(id: Int): Lecture?

    @Query("SELECT * FROM lectures WHERE grade = :grade AND classType = :classType ORDER BY weekNumber DESC, createdAt DESC")
    fun getLecturesByGradeAndType(grade: Int, classType: String): Flow<List<Lecture>>

    @Query("SELECT * FROM lectures WHERE grade = :grade ORDER BY createdAt DESC")
    fun getLecturesByGrade(grade: Int): Flow<List<Lecture>>

    /**
     * isLive is stored as an INTEGER 0 or 1. ASC puts the lexically smallest scheduledTime first.
     */
    @Query("SELECT * FROM lectures WHERE isLive = 1 ORDER BY scheduledTime ASC")
    fun getAllLiveLectures(): Flow<List<Lecture>>

    @Query("SELECT * FROM lectures WHERE isLive = 1 AND grade = :grade ORDER BY scheduledTime ASC")
    fun getLiveLecturesForGrade(grade: Int): Flow<List<Lecture>>

    /**
     * id is the only unique key, so REPLACE overwrites the lecture with the same id. Returns the
     * new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLecture(lecture: Lecture): Long

    /**
     * Matches the row by primary key id. If no row has that id, nothing changes.
     */
    @Update
    suspend fun updateLecture(lecture: Lecture)

    @Delete
    suspend fun deleteLecture(lecture: Lecture)

    @Query("DELETE FROM lectures")
    suspend fun deleteAllLectures()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllLectures(lectures: List<Lecture>)

    /**
     * Room expands the list into placeholders. With an empty list, NOT IN matches every row and
     * all lectures are deleted.
     */
    @Query("DELETE FROM lectures WHERE id NOT IN (:validIds)")
    suspend fun deleteLecturesNotIn(validIds: List<Int>)
}
