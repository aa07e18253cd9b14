/*
 * Success holds synced student, lecture and payment counts, Error a message and a status code
 * defaulting to 0, and Skipped a reason.
 */
package com.example.data.network

/** Outcome of a sync. */
sealed class SyncResult {
    data class Success(
        val studentsCount: Int,
        val lecturesCount: Int,
        val paymentsCount: Int
    ) : SyncResult()

    data class Error(val message: String, val statusCode: Int = 0) : SyncResult()
    data class Skipped(val reason: String) : SyncResult()
}
