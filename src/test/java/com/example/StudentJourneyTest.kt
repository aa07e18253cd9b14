/*
 * Runs the student side from MainActivity on a fresh seeded database with no server reachable. It
 * covers login by physical ID or phone number, refusals, the device lock, opening the player and
 * the class type filter. playerPage reads back the HTML page that the player handed to its
 * WebView.
 */
package com.example

import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.model.Lecture
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The student side, from the app's start (MainActivity), on the seeded database, offline. */
@RunWith(RobolectricTestRunner::class)
class StudentJourneyTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    @Test
    fun physicalLoginShowsTheGradesLectures() {
        compose.studentLogin("Physical", "1001")
        compose.waitForText("Kasun Perera")
        compose.waitForText("Grade 10 Science - Theory", substring = true)
        // Only grade 10 lectures are listed, so no grade 9 title appears.
        assertEquals(0, compose.count("Grade 9 Science"))
    }

    @Test
    fun onlineLoginAcceptsTheWhatsappNumberInInternationalForm() {
        compose.studentLogin("Online", "+94 76 888 9900")
        compose.waitForText("Nimali Wickramasinghe")
        compose.waitForText("Grade 8 Science - Paper", substring = true)
    }

    @Test
    fun emptyAndUnknownIdsAreRefused() {
        // An empty ID gets a prompt; an unknown one gets the not-registered message.
        compose.studentLogin("Physical", "")
        compose.waitForText("Please enter your Student ID number", substring = true)
        compose.type("Student ID or card number", "4242")
        compose.click("Login")
        compose.waitForText("has not been registered by Admin yet", substring = true)
    }

    @Test
    fun anotherDeviceIsRefusedWithTheLockDetails() {
        compose.studentLogin("Physical", "1004")
        compose.click("Logout")
        // Changing ANDROID_ID makes the next login look like another device; the earlier login had
        // bound student 1004 to the first one.
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver, Settings.Secure.ANDROID_ID, "another-device")
        compose.type("Student ID or card number", "1004")
        compose.click("Login")
        compose.waitForText("Device locked")
        compose.waitForText("ID: 1004")
        compose.click("Dismiss")
        assertEquals(0, compose.count("Device locked"))
    }

    @Test
    fun aWeekOneLectureOpensTheWatermarkedPlayer() {
        compose.studentLogin("Physical", "1001")
        // A video value that no link pattern matches goes into the page's script whole, as one string
        val lecture = Lecture(title = "Ohm's law", grade = 10, youtubeVideoId = "Ohm's law", description = "")
        // Inserted straight into the database while the student is logged in; the lecture list
        // picks it up without a restart.
        runBlocking { AppDatabase.getDatabase(ApplicationProvider.getApplicationContext(), MainScope()).lectureDao().insertLecture(lecture) }
        compose.click("Ohm's law")
        compose.waitForText("Kasun Perera • 0771234567")
        // The check looks for the value between double quotes, apostrophe and all.
        assertTrue(playerPage().contains("videoId: \"Ohm's law\","))
    }

    /** The page that the player's WebView was given. */
    private fun playerPage(): String {
        // Searches the view tree depth first and returns the first WebView found.
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Robolectric's WebView shadow keeps the data last passed to loadDataWithBaseURL.
        return shadowOf(find(compose.activity.window.decorView)!!).lastLoadDataWithBaseURL.data
    }

    @Test
    fun classTypeFilterKeepsOnlyThatType() {
        compose.studentLogin("Physical", "1001")
        compose.waitForText("Grade 10 Science - Theory", substring = true)
        compose.click("Paper")
        // Polls until the theory lectures leave the list, then checks that a paper lecture stays.
        compose.eventually { compose.count("Grade 10 Science - Theory") == 0 }
        compose.waitForText("Grade 10 Science - Paper", substring = true)
    }
}
