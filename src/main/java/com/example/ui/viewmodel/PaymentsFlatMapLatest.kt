/*
 * Sends the collector the repository's payments for student, found by WhatsApp number and student
 * ID, or an empty list when student is null.
 */
package com.example.ui.viewmodel

import com.example.data.model.PaymentRecord
import com.example.data.model.Student
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll

class PaymentsFlatMapLatest(private val viewModel: EScienceViewModel) {
    suspend operator fun invoke(collector: FlowCollector<List<PaymentRecord>>, student: Student?) {
        collector.emitAll(
            if (student != null) {
                viewModel.repository.getPaymentsForStudent(student.whatsappNumber, student.studentId)
            } else {
                // A state flow never completes, so emitAll suspends here until cancelled.
                MutableStateFlow(emptyList<PaymentRecord>())
            }
        )
    }
}
