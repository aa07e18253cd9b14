/*
 * Immutable record of a video token, its student, expiry and authorization outcome.
 */
package com.example.data.model

data class VideoSessionToken(
    val token: String,
    val studentWhatsappNumber: String,
    val videoId: String,
    val expiresAt: Long,
    val isAuthorized: Boolean,
    val denialReason: String? = null
)
