/*
 * Declares Room queries for the payments table. A student is identified either by the pair of
 * WhatsApp number and student id, or by physical card number. Single-row lookups sort by timestamp
 * descending and keep one row, so when several payments match, the newest is returned. Status
 * filters compare against the stored text APPROVED, and updatePaymentStatus sets status,
 * approvedAt and adminNotes together by row id.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.PaymentRecord
import com.example.data.model.PaymentStatus
import kotlinx.coroutines.flow.Flow

@Dao
interface PaymentDao {
    @Query("SELECT * FROM payments ORDER BY timestamp DESC")
    fun getAllPayments(): Flow<List<PaymentRecord>>

    @Query("SELECT * FROM payments ORDER BY timestamp DESC")
    suspend fun getPaymentsList(): List<PaymentRecord>

    /**
     * Both whatsapp and studentId must match. Two students sharing one number therefore get
     * separate histories.
     */
    @Query("SELECT * FROM payments WHERE studentWhatsappNumber = :whatsapp AND studentId = :studentId ORDER BY timestamp DESC")
    fun getPaymentsForStudent(whatsapp: String, studentId: String): Flow<List<PaymentRecord>>

    // Latest APPROVED payment of this student for the given month, if any.
    @Query("SELECT * FROM payments WHERE studentWhatsappNumber = :whatsapp AND studentId = :studentId AND month = :month AND status = 'APPROVED' ORDER BY timestamp DESC LIMIT 1")
    suspend fun getApprovedPaymentForMonth(whatsapp: String, studentId: String, month: String): PaymentRecord?
    
    @Query("SELECT * FROM payments WHERE physicalCardNumber = :cardNumber AND month = :month AND status = 'APPROVED' ORDER BY timestamp DESC LIMIT 1")
    suspend fun getApprovedCardPaymentForMonth(cardNumber: String, month: String): PaymentRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPayment(payment: PaymentRecord): Long

    /**
     * Returns the newest payment in any status, or null if the student has none.
     */
    @Query("SELECT * FROM payments WHERE studentWhatsappNumber = :whatsapp AND studentId = :studentId ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatestPaymentForStudent(whatsapp: String, studentId: String): PaymentRecord?

    @Query("SELECT * FROM payments WHERE studentWhatsappNumber = :whatsapp AND studentId = :studentId AND status = 'APPROVED' ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatestApprovedPaymentForStudent(whatsapp: String, studentId: String): PaymentRecord?

    @Query("SELECT * FROM payments WHERE physicalCardNumber = :cardNumber AND status = 'APPROVED' ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatestApprovedPaymentForCard(cardNumber: String): PaymentRecord?

    @Query("UPDATE payments SET status = :status, approvedAt = :approvedAt, adminNotes = :notes WHERE id = :paymentId")
    suspend fun updatePaymentStatus(
        paymentId: Int,
        status: PaymentStatus,
        approvedAt: Long?,
        notes: String?
    )

    /**
     * Deletes by primary key id. An id with no row deletes nothing.
     */
    @Delete
    suspend fun deletePayment(payment: PaymentRecord)

    /**
     * An empty list matches every row, so every payment is deleted.
     */
    @Query("DELETE FROM payments WHERE id NOT IN (:validIds)")
    suspend fun deletePaymentsNotIn(validIds: List<Int>)

    /**
     * Filters on card and week number only. Among matching rows, the one with the largest
     * timestamp is returned.
     */
    @Query("SELECT * FROM payments WHERE physicalCardNumber = :cardNumber AND weekNumber = :weekNumber ORDER BY timestamp DESC LIMIT 1")
    suspend fun getPaymentForCardWeek(cardNumber: String, weekNumber: Int): PaymentRecord?

    @Query("SELECT * FROM payments WHERE studentWhatsappNumber = :whatsapp AND studentId = :studentId AND weekNumber = :weekNumber ORDER BY timestamp DESC LIMIT 1")
    suspend fun getPaymentForStudentWeek(whatsapp: String, studentId: String, weekNumber: Int): PaymentRecord?

}
