/*
 * Runs the jobs that talk to the web server against the Python server that FreshAppRule starts
 * with sample data, and checks both sides. call sends raw HTTP requests to that server, onServer
 * reads one section of its sync reply, and serverHas polls until a record matches. Most tests call
 * EScienceViewModel directly on the UI thread and wait for the change to show on the server. They
 * then call refreshNow and wait for the local database to hold the same records.
 */
package com.example

import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextClearance
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.PaymentStatus
import com.example.data.model.StudentType
import com.example.ui.viewmodel.EScienceViewModel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Every job that talks to the web server, against its stand-in (stubs/server.py). */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    /**
     * Kept in a field so the tests can read its baseUrl, which is chosen when the rule starts.
     */
    private val server = FreshAppRule(withServer = true)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * Asking the activity's ViewModelProvider returns the same EScienceViewModel the screens use.
     * It is lazy because the activity exists only once the rule has launched it.
     */
    private val viewModel by lazy { ViewModelProvider(compose.activity)[EScienceViewModel::class.java] }

    private fun call(method: String, file: String, body: JSONObject? = null): JSONObject {
        val conn = URL(server.baseUrl + file).openConnection() as HttpURLConnection
        conn.requestMethod = method
        if (body != null) {
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // HttpURLConnection throws when the input stream is read on an error status, so statuses
        // of 300 and above read errorStream instead; both are parsed as JSON objects.
        return JSONObject((if (conn.responseCode < 300) conn.inputStream else conn.errorStream).bufferedReader().readText())
    }

    /** The records of one section of the server's sync reply. */
    private fun onServer(section: String): List<JSONObject> {
        // An empty POST to sync.php returns the records grouped under data by section name.
        val array: JSONArray = call("POST", "sync.php", JSONObject()).getJSONObject("data").getJSONArray(section)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    /**
     * Re-fetches the whole sync reply on each poll until any record matches.
     */
    private fun serverHas(section: String, match: (JSONObject) -> Boolean) = compose.eventually { onServer(section).any(match) }

    private fun localStudent(studentId: String) = runBlocking { viewModel.findStudentById(studentId) }

    private fun localLectures() = runBlocking { viewModel.repository.allLectures.first() }

    @Test
    fun syncPullsTheServersRecordsAndHomeCountsThem() {
        // A live lecture with a meeting URL is created on the server before the student logs in,
        // so only a sync can bring it to the device.
        call("POST", "lectures.php", JSONObject().put("title", "Waves from the server").put("grade", 10).put("week_number", 1).put("youtube_video_id", "wav1").put("is_live", 1).put("live_class_url", "https://meet.example/waves"))
        compose.studentLogin("Physical", "1001")
        compose.click("Sync now")
        // The exact counts come from the server's sample data plus the lecture added above.
        compose.waitForText("Live Data Synchronized (13 classes, 6 students).")
        compose.waitForText("Waves from the server")
        compose.click("Live classes")
        compose.click("Join")
        // Join opens the live class URL in another app; Robolectric records that intent.
        assertEquals("https://meet.example/waves", shadowOf(compose.activity).nextStartedActivity.dataString)
    }

    @Test
    fun remoteLoginBindsTheDeviceRefusesAnotherAndReportsUnknownIds() {
        compose.studentLogin("Physical", "4242")
        // With the server reachable, the refusal uses the server's wording, not the offline
        // message.
        compose.waitForText("Student '4242' is not registered.")
        compose.node("Student ID or card number").performTextClearance()
        compose.type("Student ID or card number", "1001")
        compose.click("Login")
        compose.waitForText("Kasun Perera")
        // The first login stores this device's id on the server record of 1001.
        assertEquals(viewModel.getHardwareDeviceId(), onServer("students").first { it.getString("student_id") == "1001" }.getString("device_id"))
        compose.click("Logout")
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver, Settings.Secure.ANDROID_ID, "another-device")
        compose.type("Student ID or card number", "1001")
        compose.click("Login")
        compose.waitForText("Device locked")
        // With ANDROID_ID changed, the server refuses 1001, and the lock details name the ID.
        compose.waitForText("ID: 1001")
    }

    @Test
    fun theStudentsTestResultsAppearOnHome() {
        compose.studentLogin("Physical", "1001")
        compose.waitForText("Average: 75.0% • Grade A • 2 tests")
        compose.waitForText("Grade 10 Science - Term Model Paper 01")
        compose.waitForText("Rank 2 of 3")
    }

    @Test
    fun studentChangesReachTheServerAndSurviveTheNextSync() {
        compose.waitForText("Admin PIN")
        // The view model is called on the UI thread, with admin login first, before the admin
        // actions below.
        compose.runOnUiThread { viewModel.loginAdmin("ADMIN_PIN_PLACEHOLDER_1") }
        compose.runOnUiThread { viewModel.registerStudent("2001", "Amal Silva", 9, StudentType.ONLINE, "0711112222") }
        serverHas("students") { it.getString("student_id") == "2001" && it.getString("full_name") == "Amal Silva" }
        compose.runOnUiThread { viewModel.whitelistNewStudent("0779998877", "Ruwan Perera", StudentType.ONLINE, null, "Grade 10 Science") }
        // The whitelisted number ending in 8877 is expected on the server as student 8877.
        serverHas("students") { it.getString("student_id") == "8877" && it.getString("whatsapp_number") == "0779998877" }
        compose.runOnUiThread { viewModel.updateStudentGrade("1006", 11) }
        serverHas("students") { it.getString("student_id") == "1006" && it.getInt("grade") == 11 }
        compose.runOnUiThread { viewModel.deleteStudent(localStudent("1005")!!) }
        // A deletion shows on the server as the record's absence.
        compose.eventually { onServer("students").none { it.getString("student_id") == "1005" } }
        compose.runOnUiThread { viewModel.refreshNow() }
        // After refreshNow pulls from the server, all four changes must be present locally,
        // including the deletion.
        compose.eventually { localStudent("2001") != null && localStudent("8877") != null && localStudent("1006")?.grade == 11 && localStudent("1005") == null }
    }

    @Test
    fun classChangesReachTheServerAndSurviveTheNextSync() {
        compose.waitForText("Admin PIN")
        compose.runOnUiThread {
            viewModel.loginAdmin("ADMIN_PIN_PLACEHOLDER_1")
            viewModel.addNewClass("Optics", 10, "Theory", 2, "https://www.youtube.com/watch?v=opt1&t=3", "Lenses")
        }
        // The server record holds opt1, the video ID taken from the watch link with its extra
        // parameter.
        serverHas("lectures") { it.getString("title") == "Optics" && it.getString("youtube_video_id") == "opt1" }
        // Later calls use the id from the server's record.
        val id = onServer("lectures").first { it.getString("title") == "Optics" }.getInt("id")
        compose.runOnUiThread { viewModel.updateClass(id, "Optics II", 10, "Theory", 2, "opt1", "Lenses", isLive = true) }
        serverHas("lectures") { it.getInt("id") == id && it.getString("title") == "Optics II" && it.getInt("is_live") == 1 }
        compose.runOnUiThread { viewModel.refreshNow() }
        // The edit, including the live flag, must survive a refresh from the server.
        compose.eventually { localLectures().any { it.id == id && it.title == "Optics II" && it.isLive } }
        compose.runOnUiThread { viewModel.deleteLecture(localLectures().first { it.id == id }) }
        compose.eventually { onServer("lectures").none { it.getInt("id") == id } }
    }

    @Test
    fun paymentChangesReachTheServer() {
        compose.studentLogin("Online", "1003")
        compose.waitForText("Nimali Wickramasinghe")
        // The slip goes in for the logged-in online student, with only the named fields given.
        compose.runOnUiThread { viewModel.submitOnlineSlip(refNumber = "REF-9", bankName = "BOC", notes = null) }
        serverHas("payments") { it.getString("slip_reference_number") == "REF-9" && it.getString("status") == "PENDING" }
        val slip = onServer("payments").first { it.getString("slip_reference_number") == "REF-9" }.getInt("id")
        compose.runOnUiThread {
            // Logout and admin login run in one UI-thread block, before the status change.
            viewModel.logout()
            viewModel.loginAdmin("ADMIN_PIN_PLACEHOLDER_1")
            viewModel.updatePaymentStatus(slip, PaymentStatus.REJECTED, "Unreadable")
        }
        serverHas("payments") { it.getInt("id") == slip && it.getString("status") == "REJECTED" && it.getString("admin_notes") == "Unreadable" }
        compose.runOnUiThread { viewModel.updatePaymentStatus(slip, PaymentStatus.APPROVED, null) }
        serverHas("payments") { it.getInt("id") == slip && it.getString("status") == "APPROVED" }
        compose.runOnUiThread { viewModel.approvePhysicalPaymentByCard("1004", month = "December 2026") }
        // The card approval is checked by card number, status and the given month.
        serverHas("payments") { it.getString("physical_card_number") == "1004" && it.getString("status") == "APPROVED" && it.getString("month") == "December 2026" }
        compose.runOnUiThread { viewModel.refreshNow() }
        compose.eventually {
            val local = runBlocking { viewModel.repository.allPayments.first() }
            // Both the approved slip and the card payment must reach the local payments after
            // refreshNow.
            local.any { it.id == slip && it.status == PaymentStatus.APPROVED } && local.any { it.physicalCardNumber == "1004" && it.month == "December 2026" }
        }
    }
}
