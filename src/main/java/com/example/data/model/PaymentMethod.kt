/*
 * Lists the ways a payment record can be settled.
 */
package com.example.data.model

enum class PaymentMethod {
    FREE_WEEK_ONE,
    BANK_SLIP_UPLOAD,
    PHYSICAL_CARD_APPROVAL
}
