/*
 * Holds one lecture's details as an immutable data class; only title, grade, youtubeVideoId and
 * description lack defaults.
 */
package com.example.data.model

/**
 * createdAt defaults to the clock at construction, so otherwise equal lectures built at different
 * times compare unequal.
 */
data class Lecture(
    val id: Int = 0,
    val title: String,
    val subject: String = "Science",
    val grade: Int,
    val classType: String = "Theory",
    val weekNumber: Int = 1,
    val youtubeVideoId: String, // YouTube video ID
    val isLive: Boolean = false,
    val durationMinutes: Int = 90,
    val description: String,
    val teacherName: String = "Demo Teacher",
    val pdfNotesUrl: String? = null,
    val liveClassUrl: String? = null, // Live class join URL
    val scheduledTime: String = "Sunday 8:00 AM", // Display schedule string
    val createdAt: Long = System.currentTimeMillis()
)
