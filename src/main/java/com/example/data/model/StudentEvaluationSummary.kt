/*
 * Rolls up a student's tests into a count, an average, the extremes and one grade letter.
 */
package com.example.data.model

data class StudentEvaluationSummary(
    val totalTests: Int = 0,
    val overallAverage: Double = 0.0,
    val highestPercentage: Double = 0.0,
    val lowestPercentage: Double = 0.0,
    val overallGrade: String = "S"
)
