/*
 * Describes one student's payment for a week and month; slip, card, approval and admin fields stay
 * null unless set.
 */
package com.example.data.model

/**
 * studentName, studentType, weekNumber, month, amountLkr, paymentMethod and status are required;
 * timestamp defaults to construction time.
 */
data class PaymentRecord(
    val id: Int = 0,
    val studentWhatsappNumber: String = "", // Student's WhatsApp number
    val studentId: String = "",
    val studentName: String,
    val studentType: StudentType,
    val grade: Int = 10,
    val weekNumber: Int,
    val month: String,
    val amountLkr: Double,
    val paymentMethod: PaymentMethod,
    val slipReferenceNumber: String? = null, // Bank deposit reference number
    val slipBankName: String? = null,
    val slipImageNote: String? = null,
    val physicalCardNumber: String? = null, // Physical card number
    val status: PaymentStatus,
    val timestamp: Long = System.currentTimeMillis(),
    val approvedAt: Long? = null,
    val adminNotes: String? = null
)
