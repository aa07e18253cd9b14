package com.example.data.repository

import com.example.data.model.Student

/**
 * Result of a student login attempt.
 */
sealed class StudentLoginResult {
    /** Login succeeded — student is set */
    data class Success(val student: Student) : StudentLoginResult()
    
    /** Card number was rejected */
    data class InvalidCardNumber(val message: String) : StudentLoginResult()
    
    /** Device is not whitelisted */
    data class NotWhitelisted(val message: String) : StudentLoginResult()
    
    /** Student account is bound to a different device */
    data class DeviceLocked(
        val message: String,
        val boundDevice: String,
        val studentName: String,
        val studentId: String,
        val phone: String,
        val helpWhatsapp: String = "15550100123",
        val helpText: String = ""
    ) : StudentLoginResult()
    
    /** Login failed with an error */
    data class Error(val message: String) : StudentLoginResult()
}
