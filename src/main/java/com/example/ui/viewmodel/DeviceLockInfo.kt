/*
 * Immutable lock details with student fields; both help fields have defaults when omitted.
 */
package com.example.ui.viewmodel

data class DeviceLockInfo(
    val message: String,
    val boundDevice: String,
    val studentName: String,
    val studentId: String,
    val phone: String,
    val helpWhatsapp: String = "94700000000",
    val helpText: String = ""
)
