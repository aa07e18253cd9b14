/*
 * Pairs the active grade with classType unchanged; the active grade is the student's grade, or
 * adminGrade when student is null.
 */
package com.example.ui.viewmodel

import com.example.data.model.Student

internal class LectureGradeCombiner {
    suspend operator fun invoke(student: Student?, adminGrade: Int, classType: String?): Pair<Int, String?> {
        val activeGrade = student?.grade ?: adminGrade
        return Pair(activeGrade, classType)
    }
}
