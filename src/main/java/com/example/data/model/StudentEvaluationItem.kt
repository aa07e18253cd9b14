/*
 * Pairs one student's mark on one evaluation with class-wide figures such as average, highest,
 * count tested and rank.
 */
package com.example.data.model

/**
 * The percentage and grade letter are stored values rather than derived from marks and maxMarks,
 * so whoever builds this must keep them consistent.
 */
data class StudentEvaluationItem(
    val markId: Int,
    val evaluationId: Int,
    val title: String,
    val grade: Int = 10,
    val subject: String = "Science",
    val testDate: String = "",
    val marks: Double = 0.0,
    val maxMarks: Double = 100.0,
    val percentage: Double = 0.0,
    val gradeLetter: String = "S",
    val description: String = "",
    val classAverage: Double = 0.0,
    val classHighest: Double = 0.0,
    val totalStudentsTested: Int = 0,
    val classRank: Int = 1
)
