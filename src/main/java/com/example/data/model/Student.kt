/*
 * Holds one registered student's record; when not given, the batch label is built from the grade,
 * the registration time comes from the clock, and the device fields stay null.
 */
package com.example.data.model

/**
 * The batch default is evaluated once, at construction, so grade 11 yields "Grade 11 Science",
 * while copy(grade = 12) keeps the old batch.
 */
data class Student(
    val id: Int = 0,
    val studentId: String,
    val fullName: String,
    val grade: Int,
    val studentType: StudentType, // ONLINE or PHYSICAL
    val whatsappNumber: String = "",
    val physicalCardNumber: String? = null,
    val batch: String = "Grade $grade Science",
    val isWhitelisted: Boolean = true,
    val registeredAt: Long = System.currentTimeMillis(),
    // Device the student is bound to
    val deviceId: String? = null,
    val deviceModel: String? = null,
    val deviceBoundAt: String? = null
)
