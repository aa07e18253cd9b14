/*
 * Keeps only the live lectures for the active grade, which is the student's grade, or adminGrade
 * when no student is given.
 */
package com.example.ui.viewmodel

import com.example.data.model.Lecture
import com.example.data.model.Student

internal class LiveClassFilter {
    suspend operator fun invoke(student: Student?, adminGrade: Int, liveList: List<Lecture>): List<Lecture> {
        val activeGrade = student?.grade ?: adminGrade
        // Lectures with grade 0 are kept for every grade
        return liveList.filter { it.grade == activeGrade || it.grade == 0 }
    }
}
