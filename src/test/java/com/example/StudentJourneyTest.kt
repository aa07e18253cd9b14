package com.example

import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The student side, from the app's start (MainActivity), on the seeded database, offline. */
@RunWith(RobolectricTestRunner::class)
class StudentJourneyTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    private fun count(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    @Test
    fun physicalLoginShowsTheGradesLectures() {
        compose.studentLogin("Physical", "1001")
        compose.waitForText("Kasun Perera")
        compose.waitForText("Grade 10 Science - Theory", substring = true)
        assertEquals(0, count("Grade 9 Science"))
    }

    @Test
    fun onlineLoginAcceptsTheWhatsappNumberInInternationalForm() {
        compose.studentLogin("Online", "+94 76 888 9900")
        compose.waitForText("Nimali Wickramasinghe")
        compose.waitForText("Grade 8 Science - Paper", substring = true)
    }

    @Test
    fun emptyAndUnknownIdsAreRefused() {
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
        Settings.Secure.putString(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver, Settings.Secure.ANDROID_ID, "another-device")
        compose.type("Student ID or card number", "1004")
        compose.click("Login")
        compose.waitForText("Device locked")
        compose.waitForText("ID: 1004")
        compose.click("Dismiss")
        assertEquals(0, count("Device locked"))
    }

    @Test
    fun aWeekOneLectureOpensTheWatermarkedPlayer() {
        compose.studentLogin("Physical", "1001")
        compose.click("Grade 10 Science - Theory", substring = true)
        compose.waitForText("Kasun Perera • 0771234567")
    }

    @Test
    fun classTypeFilterKeepsOnlyThatType() {
        compose.studentLogin("Physical", "1001")
        compose.waitForText("Grade 10 Science - Theory", substring = true)
        compose.click("Paper")
        compose.eventually { count("Grade 10 Science - Theory") == 0 }
        compose.waitForText("Grade 10 Science - Paper", substring = true)
    }
}
