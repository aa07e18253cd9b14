package com.example.data.network

/**
 * Central configuration for network operations.
 */
object AppConfig {
    /**
     * Sets or gets the Base URL used by the backend API.
     * Always stored with a trailing slash.
     */
    var BASE_URL: String = "https://school.example/api/"
        set(value) {
            field = if (value.endsWith("/")) value else "$value/"
        }

    /**
     * Network timeout configurations.
     */
    const val TIMEOUT_MS = 5000
    const val CONNECT_TIMEOUT_MS = 4000
    const val READ_TIMEOUT_MS = 5000

    const val STUDENTS_ENDPOINT = "students.php"
    const val LECTURES_ENDPOINT = "lectures.php"
    const val PAYMENTS_ENDPOINT = "payments.php"

    /**
     * Verifies if the BASE_URL is configured to a real HTTP(S) API rather than
     * the placeholder domain, otherwise returns false.
     */
    fun isConfigured(): Boolean = !BASE_URL.contains("school.example") && BASE_URL.startsWith("http")
}
