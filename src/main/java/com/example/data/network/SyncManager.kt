/*
 * Sends admin edits to the server as JSON POST requests and reads a student's evaluation marks
 * with a GET. These edits are lecture updates and deletes, student grade changes and deletions,
 * and physical class payment approvals. Each push function checks AppConfig.isConfigured, opens an
 * HttpURLConnection on the IO dispatcher, and writes one JSON body whose "action" field selects
 * the server operation. It reports true only for a 2xx response, and every exception is logged and
 * turned into false. syncWithServer delegates to syncWithServerBody on the same dispatcher, and no
 * call depends on another having run first.
 */
package com.example.data.network

import android.util.Log
import com.example.data.local.LectureDao
import com.example.data.local.PaymentDao
import com.example.data.local.StudentDao
import com.example.data.model.Lecture
import com.example.data.model.PaymentRecord
import com.example.data.model.PaymentStatus
import com.example.data.model.Student
import com.example.data.model.StudentEvaluationItem
import com.example.data.model.StudentEvaluationSummary
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A singleton, so the flag below is one instance shared by every caller in the process.
 */
object SyncManager {
    private const val TAG = "eScience_Sync"
    /**
     * Internal so other code in the module can guard a sync; compareAndSet(false, true) succeeds
     * for only one caller at a time. Nothing in this object reads or writes it.
     */
    internal val isSyncInProgress = AtomicBoolean(false)

    /**
     * Pulls the server's students, lectures and payments into Room (syncWithServerBody); local
     * changes reach the server through the push functions when they are made.
     */
    suspend fun syncWithServer(
        studentDao: StudentDao,
        lectureDao: LectureDao,
        paymentDao: PaymentDao
    ): SyncResult = withContext(Dispatchers.IO) {
        // The blocking work runs off the caller's thread, and the SyncResult from
        // syncWithServerBody is returned unchanged.
        syncWithServerBody(studentDao, lectureDao, paymentDao)
    }

    /**
     * Real-time Push: Update an existing lecture on the remote server
     */
    suspend fun pushUpdateLecture(lecture: Lecture): Boolean = withContext(Dispatchers.IO) {
        // Returns false before any connection is opened, so callers get the same false for "not
        // configured" as for a network failure.
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            // Update and delete share this endpoint; only the "action" value in the body tells the
            // server which to do.
            val url = URL(AppConfig.BASE_URL + AppConfig.LECTURES_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
                readTimeout = AppConfig.READ_TIMEOUT_MS
                setRequestProperty("Content-Type", "application/json")
                // Enables the request body; without it, connection.outputStream below throws.
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "update")
                put("id", lecture.id)
                put("title", lecture.title)
                put("subject", lecture.subject)
                put("youtube_video_id", extractCleanYoutubeId(lecture.youtubeVideoId))
                put("description", lecture.description)
                put("teacher_name", lecture.teacherName)
            }

            // use closes the writer and the underlying stream, so the whole body is written before
            // the response code is requested.
            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            // Reading responseCode completes the exchange; redirects, client errors and server
            // errors all yield false, and the response body is never read.
            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            // Covers a malformed URL, timeouts and I/O errors; execution then falls through to the
            // final false.
            Log.w(TAG, "Failed to push lecture update: ${e.message}")
        } finally {
            // Runs on every path, including the early return inside try, so the connection is
            // always released.
            connection?.disconnect()
        }
        // Reached only when the try block threw.
        false
    }

    /**
     * Real-time Push: Delete a lecture on the remote server
     */
    suspend fun pushDeleteLecture(lectureId: Int): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.LECTURES_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
                readTimeout = AppConfig.READ_TIMEOUT_MS
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                // The delete body carries just the action and the numeric lecture id.
                put("action", "delete")
                put("id", lectureId)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push lecture delete: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Update student grade in MySQL (Admin only)
     */
    suspend fun pushUpdateStudentGrade(studentId: String, newGrade: Int): Boolean = withContext(Dispatchers.IO) {
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.STUDENTS_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
                readTimeout = AppConfig.READ_TIMEOUT_MS
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "update_grade")
                // The ID is sent as a string and the grade as an integer; no range check is
                // applied here.
                put("student_id", studentId)
                put("grade", newGrade)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push grade update: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Delete student from MySQL database (Admin only)
     */
    suspend fun pushDeleteStudent(studentId: String): Boolean = withContext(Dispatchers.IO) {
        // Same guard as the other pushes: an unconfigured app returns false without any network
        // call.
        if (!AppConfig.isConfigured()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.STUDENTS_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
                readTimeout = AppConfig.READ_TIMEOUT_MS
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }

            val payload = JSONObject().apply {
                put("action", "delete")
                put("student_id", studentId)
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "Failed to push student delete: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Real-time Push: Approves a physical class payment for one card or student ID and month
     * through the server's bulk_physical_approve action.
     */
    suspend fun pushBulkPhysicalPayment(cardOrStudentId: String, month: String, amount: Double): Boolean = withContext(Dispatchers.IO) {
        // A blank ID is rejected here as well, so an empty card scan never reaches the server.
        if (!AppConfig.isConfigured() || cardOrStudentId.isBlank()) return@withContext false

        var connection: HttpURLConnection? = null
        try {
            val url = URL(AppConfig.BASE_URL + AppConfig.PAYMENTS_ENDPOINT)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
                readTimeout = AppConfig.READ_TIMEOUT_MS
                // Unlike the other pushes, this one declares the charset and asks for a JSON
                // reply.
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                setRequestProperty("Accept", "application/json")
                doOutput = true
                doInput = true
            }

            val payload = JSONObject().apply {
                put("action", "bulk_physical_approve")
                put("student_ids", org.json.JSONArray().apply {
                    // A one-element array with the trimmed ID, for example " C-102 " is sent as
                    // ["C-102"].
                    put(cardOrStudentId.trim())
                })
                put("month", month.trim())
                // Month is trimmed but not validated, and amount goes out as a JSON number.
                put("amount_lkr", amount)
                put("admin_notes", "Approved via Mobile App at physical class desk")
            }

            OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                writer.write(payload.toString())
                writer.flush()
            }

            val responseCode = connection.responseCode
            return@withContext responseCode in 200..299
        } catch (e: Exception) {
            Log.w(TAG, "pushBulkPhysicalPayment failed: ${e.message}")
        } finally {
            connection?.disconnect()
        }
        false
    }

    /**
     * Extracts a pure YouTube ID from full YouTube link strings, or returns the trimmed input
     * if no known link pattern is found.
     */
    internal fun extractCleanYoutubeId(input: String): String {
        // Trimming first keeps stray spaces out of every branch and out of the fallback.
        val s = input.trim()

        // 1. If standard YouTube link containing "v="
        if (s.contains("v=")) {
            return s.substringAfter("v=").substringBefore("&")
        }
        // 2. If shortened youtu.be link
        if (s.contains("youtu.be/")) {
            return s.substringAfter("youtu.be/").substringBefore("?").substringBefore("&")
        }
        // 3. If YouTube Live stream link
        if (s.contains("live/")) {
            // Matches "live/" anywhere in the string, so this test only runs when no "v=" or
            // "youtu.be/" was found.
            return s.substringAfter("live/").substringBefore("?").substringBefore("&")
        }
        // 4. If embedded link
        if (s.contains("embed/")) {
            return s.substringAfter("embed/").substringBefore("?").substringBefore("&")
        }
        // 5. If YouTube Shorts link
        if (s.contains("shorts/")) {
            // Last pattern tried; input matching none of the five is returned as typed, minus
            // surrounding spaces.
            return s.substringAfter("shorts/").substringBefore("?").substringBefore("&")
        }

        // Fallback: treat the trimmed input as an ID
        return s
    }

    /**
     * Fetches all evaluation marks for a student + summary from evaluations.php.
     */
    suspend fun fetchStudentEvaluations(studentId: String): Pair<List<StudentEvaluationItem>, StudentEvaluationSummary?> =
        withContext(Dispatchers.IO) {
            // A missing configuration or a blank ID gives the same empty result as a failed
            // request.
            if (!AppConfig.isConfigured() || studentId.isBlank()) {
                return@withContext Pair(emptyList(), null)
            }

            var connection: HttpURLConnection? = null
            try {
                val cleanId = studentId.trim()
                // The ID is URL-encoded so characters such as spaces or "&" cannot break the query
                // string.
                val encoded = java.net.URLEncoder.encode(cleanId, "UTF-8")
                // The millisecond timestamp makes each request URL unique, so an intermediate
                // cache cannot return older marks.
                val cacheBust = System.currentTimeMillis()
                val url = URL(AppConfig.BASE_URL + "evaluations.php?student_id=$encoded&t=$cacheBust")
                connection = url.openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    connectTimeout = AppConfig.CONNECT_TIMEOUT_MS
                    readTimeout = AppConfig.READ_TIMEOUT_MS
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("User-Agent", "eScience-Android-App/1.0.4")
                }

                val code = connection.responseCode
                // For non-2xx codes the error stream is read instead; it can be null, which the
                // safe calls below turn into an empty string.
                val stream = if (code in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }
                val responseText = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""

                // Only exactly 200 is accepted, so other 2xx codes and any error body both produce
                // the empty result.
                if (code != 200 || responseText.isBlank()) {
                    return@withContext Pair(emptyList(), null)
                }

                // Throws JSONException when the text is not a JSON object; the catch below turns
                // that into the empty result.
                val json = JSONObject(responseText)
                // optString gives "" when status is absent, so a reply without a status counts as
                // a failure.
                if (json.optString("status") != "success") {
                    return@withContext Pair(emptyList(), null)
                }

                var summary: StudentEvaluationSummary? = null
                // The summary is optional; when absent the pair carries the items with a null
                // summary.
                val sObj = json.optJSONObject("summary")
                if (sObj != null) {
                    summary = StudentEvaluationSummary(
                        totalTests = sObj.optInt("total_tests", 0),
                        overallAverage = sObj.optDouble("overall_average", 0.0),
                        highestPercentage = sObj.optDouble("highest_percentage", 0.0),
                        lowestPercentage = sObj.optDouble("lowest_percentage", 0.0),
                        overallGrade = sObj.optString("overall_grade", "S")
                    )
                }

                // A missing or non-array "data" field yields an empty item list rather than an
                // error.
                val dataArr = json.optJSONArray("data") ?: org.json.JSONArray()
                val items = ArrayList<StudentEvaluationItem>()
                for (i in 0 until dataArr.length()) {
                    // getJSONObject throws if any element is not an object, which discards the
                    // whole result, not just that entry.
                    val o = dataArr.getJSONObject(i)
                    items.add(
                        StudentEvaluationItem(
                            markId = o.optInt("mark_id", 0),
                            evaluationId = o.optInt("evaluation_id", 0),
                            title = o.optString("title", "Test"),
                            grade = o.optInt("grade", 10),
                            subject = o.optString("subject", "Science"),
                            testDate = o.optString("test_date", ""),
                            marks = o.optDouble("marks", 0.0),
                            maxMarks = o.optDouble("max_marks", 100.0),
                            percentage = o.optDouble("percentage", 0.0),
                            gradeLetter = o.optString("grade_letter", "S"),
                            description = o.optString("description", ""),
                            classAverage = o.optDouble("class_average", 0.0),
                            classHighest = o.optDouble("class_highest", 0.0),
                            totalStudentsTested = o.optInt("total_students_tested", 0),
                            classRank = o.optInt("class_rank", 1)
                        )
                    )
                }

                // As the last expression of try, this pair becomes the value of withContext.
                Pair(items, summary)
            } catch (e: Exception) {
                Log.w(TAG, "fetchStudentEvaluations failed: ${e.message}")
                // Any failure gives the same empty list and null summary as the guards above, so
                // callers cannot distinguish "no marks" from an error.
                Pair(emptyList(), null)
            } finally {
                connection?.disconnect()
            }
        }
}
