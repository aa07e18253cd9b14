/*
 * Lists the states a payment record's status can take.
 */
package com.example.data.model

enum class PaymentStatus {
    FREE_ACCESS,
    PENDING,
    APPROVED,
    REJECTED
}
