/*
 * Enumerates remote login outcomes as a sealed hierarchy, letting callers handle every case
 * exhaustively in a when.
 */
package com.example.data.network

import com.example.data.model.Student

sealed class RemoteLoginResult {
    data class Success(val student: Student) : RemoteLoginResult()
    object Offline : RemoteLoginResult()
    data class Error(val message: String) : RemoteLoginResult()
    data class NotRegistered(val message: String) : RemoteLoginResult()
    data class PendingApproval(val message: String) : RemoteLoginResult()
    /**
     * Help contact fields fall back to defaults when the caller omits them.
     */
    data class DeviceLocked(
        val message: String,
        val boundDevice: String,
        val studentName: String,
        val studentId: String,
        val phone: String,
        val helpWhatsapp: String = "94000000000",
        val helpText: String = ""
    ) : RemoteLoginResult()
}
