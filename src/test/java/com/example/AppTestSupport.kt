package com.example

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.data.local.AppDatabase
import com.example.data.network.AppConfig
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestWatcher
import org.junit.runner.Description

/**
 * Starts each test on a new database (AppDatabase keeps its instance in a static field, which
 * outlives Robolectric's per-test application) and points AppConfig.BASE_URL at this machine:
 * at the web server's stand-in (stubs/server.py, started on a free port with the sample data)
 * when [withServer], else at a closed loopback port, so the app works from its local database.
 */
class FreshAppRule(private val withServer: Boolean = false) : TestWatcher() {
    private var server: Process? = null
    lateinit var baseUrl: String

    override fun starting(description: Description) {
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        baseUrl = if (withServer) startServer() else "http://127.0.0.1:1/api/"
        AppConfig.BASE_URL = baseUrl
    }

    override fun finished(description: Description) {
        server?.destroy()
    }

    private fun startServer(): String {
        val process = ProcessBuilder("python3", "stubs/server.py", "--port", "0", "--data", "stubs/sample-data.json")
            .directory(File(System.getProperty("user.dir")))
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        server = process
        val line = process.inputStream.bufferedReader().readLine() ?: error("stubs/server.py did not start")
        return line.substringAfter("listening on ").trim()
    }
}

/** Waits for [condition], letting the app's main thread run its queued work in between. */
fun ComposeTestRule.eventually(timeoutMillis: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeoutMillis) { waitForIdle(); condition() }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    eventually { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.count(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

fun ComposeTestRule.node(text: String, substring: Boolean = false): SemanticsNodeInteraction =
    onAllNodesWithText(text, substring)[0]

fun ComposeTestRule.click(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    node(text, substring).performScrollToSafely().performClick()
    waitForIdle()
}

/** Logs a student in on the login screen; [type] is "Physical" or "Online". */
fun ComposeTestRule.studentLogin(type: String, identifier: String) {
    waitForText("Admin PIN")
    awaitSeed()
    click(type)
    type(if (type == "Physical") "Student ID or card number" else "WhatsApp number or Student ID", identifier)
    click("Login")
}

fun ComposeTestRule.adminLogin() {
    waitForText("Admin PIN")
    awaitSeed()
    type("Admin PIN", "ADMIN_PIN_PLACEHOLDER_1")
    click("Admin login")
    waitForText("Admin console")
}

/** Waits until the app's first-run seed is in the database (it is written in the background). */
fun awaitSeed() = runBlocking {
    val db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext(), MainScope())
    val deadline = System.currentTimeMillis() + 10_000
    while (db.paymentDao().getPaymentsList().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
}

fun ComposeTestRule.type(label: String, value: String) {
    waitForText(label)
    node(label).performScrollToSafely().performTextInput(value)
}

private fun SemanticsNodeInteraction.performScrollToSafely(): SemanticsNodeInteraction =
    try { performScrollTo() } catch (e: AssertionError) { this }
