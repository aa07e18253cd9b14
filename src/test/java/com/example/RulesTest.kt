/*
 * Checks ScienceRepository's business rules directly, without the UI, on the database the app
 * seeds on first run, with no server reachable. Each test waits for the seed first, then drives
 * the repository and reads the outcome from its results or from the DAOs.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.model.Lecture
import com.example.data.model.PaymentStatus
import com.example.data.model.StudentType
import com.example.data.repository.ScienceRepository
import com.example.data.repository.StudentLoginResult
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The business rules of ScienceRepository on the app's seeded database (offline). */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val app = FreshAppRule()

    /**
     * Lazy, so the database is opened inside the test, after FreshAppRule has closed and cleared
     * the previous instance.
     */
    private val db by lazy { AppDatabase.getDatabase(ApplicationProvider.getApplicationContext(), MainScope()) }
    private val repository by lazy { ScienceRepository(db.studentDao(), db.lectureDao(), db.paymentDao()) }

    private fun seeded() = awaitSeed()

    private fun week2(grade: Int) = Lecture(title = "Week 2", grade = grade, weekNumber = 2, youtubeVideoId = "abc", description = "")

    @Test
    fun playbackFollowsGradeWeekAndPaymentRules() = runBlocking {
        seeded()
        val online = repository.getStudentByStudentId("1003")!!
        // Student 1003 is an online grade-8 student. A grade-9 lecture is refused, while week 1 of
        // grade 8, and of grade 0, is allowed without any payment.
        assertFalse(repository.verifyPlaybackAccess(online, week2(9)).isAuthorized)
        assertTrue(repository.verifyPlaybackAccess(online, week2(8).copy(weekNumber = 1)).isAuthorized)
        assertTrue(repository.verifyPlaybackAccess(online, week2(0).copy(weekNumber = 1)).isAuthorized)
        val lecture = week2(8)
        assertTrue(repository.verifyPlaybackAccess(online, lecture).denialReason!!.contains("Please upload bank slip"))

        // The slip covers week 2 and the month derived from the lecture's createdAt;
        // updatePaymentStatus below needs the returned row id.
        val id = repository.submitOnlineSlip(online, 2, repository.getMonthString(lecture.createdAt), 2500.0, "REF1", "BOC", null).toInt()
        // The denial reason follows the slip: pending, then the admin's rejection note, then
        // access once the slip is approved.
        assertTrue(repository.verifyPlaybackAccess(online, lecture).denialReason!!.contains("pending admin approval"))
        repository.updatePaymentStatus(id, PaymentStatus.REJECTED, "Blurred slip")
        assertTrue(repository.verifyPlaybackAccess(online, lecture).denialReason!!.contains("Blurred slip"))
        repository.updatePaymentStatus(id, PaymentStatus.APPROVED, null)
        assertTrue(repository.verifyPlaybackAccess(online, lecture).isAuthorized)

        val physical = repository.getStudentByStudentId("1004")!!
        // A physical student is pointed to the card payment; after approval for the current month
        // the same lecture opens.
        assertTrue(repository.verifyPlaybackAccess(physical, week2(9)).denialReason!!.contains("physical card"))
        assertTrue(repository.approvePhysicalPaymentByCard("1004", 2, repository.getCurrentMonthString(), 2500.0).isSuccess)
        assertTrue(repository.verifyPlaybackAccess(physical, week2(9)).isAuthorized)
        // An unknown card number fails instead of creating a payment.
        assertTrue(repository.approvePhysicalPaymentByCard("9999", 2, "May 2026", 2500.0).isFailure)

        // A card number that is not the student ID finds that card's payment for the week
        repository.registerStudent("2002", "Card Student", 9, StudentType.PHYSICAL, physicalCardNumber = "C-2002")
        repository.approvePhysicalPaymentByCard("C-2002", 3, "May 2026", 2500.0)
        assertEquals("2002", db.paymentDao().getPaymentForCardWeek("C-2002", 3)?.studentId)
    }

    @Test
    fun onlineLoginAcceptsEveryFormOfTheNumberAndTheShortId() = runBlocking {
        seeded()
        for (form in listOf("0768889900", "768889900", "+94768889900", "94768889900", "076-888 9900", "1003")) {
            assertTrue(form, repository.loginOnlineStudent(form) is StudentLoginResult.Success)
        }
    }

    @Test
    fun registrationNeedsANewNumericId() = runBlocking {
        seeded()
        // Two registrations are refused: an ID that is not numeric, and 1001, which the seed
        // already holds. A new physical student's card number defaults to the ID.
        assertTrue(repository.registerStudent("abc", "X", 10, StudentType.ONLINE).isFailure)
        assertTrue(repository.registerStudent("1001", "X", 10, StudentType.ONLINE).isFailure)
        assertTrue(repository.registerStudent("2001", "New Student", 9, StudentType.PHYSICAL).isSuccess)
        assertEquals("2001", repository.getStudentByStudentId("2001")!!.physicalCardNumber)
    }
}
