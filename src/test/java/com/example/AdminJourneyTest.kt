/*
 * Drives the admin console through MainActivity under Robolectric, offline, and checks what its
 * changes do on the student side. Each test starts on a fresh database from FreshAppRule and works
 * only through visible text, labels and content descriptions. The helpers log in, fill forms and
 * wait for the result messages. cardOf and inCard reach a control inside one list card through the
 * parent of that card's text. Flows that need both roles log out and back in between steps.
 */
package com.example

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.data.model.PaymentStatus
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The admin side from the app's start (MainActivity), and what it changes for students, offline. */
@RunWith(RobolectricTestRunner::class)
class AdminJourneyTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * FreshAppRule is the outer rule, so the old database instance is closed and the base URL is
     * set before the compose rule launches MainActivity. The compose rule is a plain field, so it
     * runs only inside this chain.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    private fun adminLogin() = compose.adminLogin()

    private fun studentLogin(type: String, identifier: String) {
        compose.studentLogin(type, identifier)
        // The "Sync now" text is what this helper takes as the sign that login reached the
        // student's screens.
        compose.waitForText("Sync now")
    }

    /** Nimali (online, grade 8) logs in, opens the week-2 class and waits for [expect]. */
    private fun nimaliOpensWeekTwo(expect: String) {
        studentLogin("Online", "0768889900")
        compose.click("Light Week 2")
        compose.waitForText(expect, substring = true)
    }

    /**
     * Waiting for PENDING makes sure the slip is stored before the student leaves; Back then
     * Logout returns to the login screen for the next step.
     */
    private fun submitSlipAndLeave(reference: String) {
        compose.click("Payments")
        compose.type("Reference number", reference)
        compose.click("Submit slip")
        compose.waitForText("PENDING")
        compose.click("Back")
        compose.click("Logout")
    }

    /**
     * The note field is filled only when a note is given. The awaited message is built from the
     * enum name, so REJECTED waits for "Payment status updated to REJECTED.".
     */
    private fun adminDecides(button: String, status: PaymentStatus, note: String?) {
        adminLogin()
        compose.click("Payments")
        if (note != null) compose.type("Admin note", note)
        compose.click(button)
        compose.waitForText("Payment status updated to ${status.name}.")
        compose.click("Logout")
    }

    /** The controls of the card whose text is [text]. */
    private fun cardOf(text: String) = compose.node(text).onParent().onChildren()

    /**
     * filterToOne fails when no control, or more than one, in that card matches; the scroll brings
     * the control on screen before the caller acts on it.
     */
    private fun inCard(text: String, control: SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitForText(text)
        return cardOf(text).filterToOne(control).performScrollTo()
    }

    private fun addClass(title: String, grade: Int, week: Int) {
        compose.type("Title", title)
        compose.type("Grade", "$grade")
        compose.type("Week", "$week")
        // The link carries a query parameter, so the form is given a full link rather than a bare
        // video ID.
        compose.type("YouTube link or ID", "https://youtu.be/abc123?t=5")
        compose.type("Description", "Added by the admin")
        compose.click("Add class")
        compose.waitForText("class '$title' added successfully", substring = true)
    }

    @Test
    fun aWrongPinStaysOnLoginAndTheRightOneOpensTheConsole() {
        compose.waitForText("Admin PIN")
        compose.type("Admin PIN", "1234")
        compose.click("Admin login")
        compose.waitForText("Wrong admin PIN")
        // performTextInput appends, so the wrong PIN has to be cleared before the right one is
        // typed.
        compose.node("Admin PIN").performTextClearance()
        compose.type("Admin PIN", "ADMIN_PIN_PLACEHOLDER_1")
        compose.click("Admin login")
        compose.waitForText("Admin console")
    }

    @Test
    fun aRegisteredStudentCanLogIn() {
        adminLogin()
        compose.click("Students")
        compose.type("Student ID", "2001")
        compose.type("Full name", "Amal Silva")
        compose.type("Grade", "9")
        compose.type("WhatsApp number", "0711112222")
        compose.click("Register")
        compose.waitForText("Student #2001 (Amal Silva) registered to Grade 9 successfully!")
        compose.click("Logout")
        studentLogin("Physical", "2001")
        compose.waitForText("Amal Silva")
        compose.waitForText("Grade 9 Science - Theory", substring = true)
    }

    /**
     * Both fields are cleared first because this helper is called more than once on the same form.
     */
    private fun whitelist(number: String, name: String) {
        compose.node("Whitelist WhatsApp number").performTextClearance()
        compose.node("Whitelist full name").performTextClearance()
        compose.type("Whitelist WhatsApp number", number)
        compose.type("Whitelist full name", name)
        compose.click("Whitelist")
        compose.waitForText("Student $name ($number) whitelisted successfully!")
    }

    @Test
    fun aWhitelistedNumberCanLogInOnline() {
        adminLogin()
        compose.click("Students")
        compose.type("Batch", "Grade 10 Science")
        whitelist("0779998877", "Ruwan Perera")
        // The same last four digits: the second student's ID takes one more digit
        whitelist("0711118877", "Sunil Perera")
        compose.waitForText("#18877 Sunil Perera")
        compose.click("Logout")
        // The first student logs in with the number in +94 form, not the local form it was
        // whitelisted with.
        studentLogin("Online", "+94779998877")
        compose.waitForText("Ruwan Perera")
        compose.click("Logout")
        // The second student logs in by its five-digit ID.
        studentLogin("Online", "18877")
        compose.waitForText("Sunil Perera")
    }

    @Test
    fun aStudentsGradeChangesAndTheStudentIsDeleted() {
        adminLogin()
        compose.click("Students")
        compose.waitForText("#1006 Kavindu Fernando")
        inCard("#1006 Kavindu Fernando", hasText("New grade")).performTextInput("11")
        inCard("#1006 Kavindu Fernando", hasText("Change grade")).performClick()
        compose.waitForText("Student #1006 updated to Grade 11!")
        // The card text changes only after the update reaches the list, so this polls instead of
        // checking once.
        compose.eventually { cardOf("#1006 Kavindu Fernando").filter(hasText("Grade 11 • ONLINE")).fetchSemanticsNodes().size == 1 }
        inCard("#1006 Kavindu Fernando", hasText("Delete")).performClick()
        compose.waitForText("Student Kavindu Fernando removed.")
        // count matches substrings, so zero means no node contains the text at all.
        compose.eventually { compose.count("#1006 Kavindu Fernando") == 0 }
    }

    @Test
    fun aClassIsAddedEditedTakenLiveEndedAndDeleted() {
        adminLogin()
        addClass("Electricity", 10, 2)
        inCard("Electricity", hasText("Go Live")).performClick()
        // The button label flips between Go Live and End Live, so each click is followed by a wait
        // for the other label on the same card.
        compose.eventually { cardOf("Electricity").filter(hasText("End Live")).fetchSemanticsNodes().size == 1 }
        inCard("Electricity", hasText("End Live")).performClick()
        compose.eventually { cardOf("Electricity").filter(hasText("Go Live")).fetchSemanticsNodes().size == 1 }
        inCard("Electricity", hasContentDescription("Edit class")).performClick()
        compose.waitForText("Edit class")
        // The class keeps its schedule through going live and ending
        compose.onNode(hasText("Sunday 8:00 AM") and hasAnyAncestor(isDialog())).assertExists()
        // The Title matcher is limited to the dialog because the add-class form behind it has a
        // field with the same label.
        compose.onNode(hasText("Title") and hasAnyAncestor(isDialog())).performTextClearance()
        compose.onNode(hasText("Title") and hasAnyAncestor(isDialog())).performTextInput("Electricity and Magnetism")
        compose.click("Save")
        compose.waitForText("Electricity and Magnetism")
        inCard("Electricity and Magnetism", hasContentDescription("Delete class")).performClick()
        compose.waitForText("Delete class?")
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        compose.eventually { compose.count("Electricity and Magnetism") == 0 }
    }

    @Test
    fun aLiveClassIsListedForItsGradeOnly() {
        adminLogin()
        // Student 1001 is in grade 10 and finds this class under Live classes. Student 1004's
        // lectures are grade 9 (see RulesTest), so the same list is empty for them.
        inCard("Grade 10 Science - Theory: චලිත සමීකරණ හා නිව්ටන් නියම", hasText("Go Live")).performClick()
        compose.waitForText("End Live")
        compose.click("Logout")
        studentLogin("Physical", "1001")
        compose.click("Live classes")
        compose.waitForText("Grade 10 Science - Theory", substring = true)
        compose.click("Join")
        compose.waitForText("Encrypted eScience Stream • Screen Protected")
        // The player's back control is an icon, found by its content description.
        compose.onNode(hasContentDescription("Back")).performClick()
        compose.click("Logout")
        studentLogin("Physical", "1004")
        compose.click("Live classes")
        compose.waitForText("No live classes right now")
    }

    @Test
    fun aRejectedSlipIsExplainedAndAnApprovedOneUnlocksWeekTwo() {
        adminLogin()
        addClass("Light Week 2", 8, 2)
        compose.click("Logout")
        nimaliOpensWeekTwo("Monthly class fee required")
        submitSlipAndLeave("REF-1")
        adminDecides("Reject", PaymentStatus.REJECTED, "Blurred photo")
        nimaliOpensWeekTwo("Blurred photo")
        submitSlipAndLeave("REF-2")
        adminDecides("Approve", PaymentStatus.APPROVED, null)
        nimaliOpensWeekTwo("Nimali Wickramasinghe • 0768889900")
    }

    @Test
    fun aCardPaymentIsApprovedOnlyForAKnownCard() {
        adminLogin()
        compose.click("Payments")
        compose.type("Card number", "9999")
        compose.click("Approve card payment")
        // Card 9999 matches no registered physical student, so the first attempt is refused and
        // the field is cleared for card 1004.
        compose.waitForText("No registered physical student found with card number: 9999")
        compose.node("Card number").performTextClearance()
        compose.type("Card number", "1004")
        compose.click("Approve card payment")
        compose.waitForText("Physical student card 1004 monthly payment approved", substring = true)
        compose.waitForText("Dimuthu Jayasuriya", substring = true)
        compose.click("Logout")
        studentLogin("Physical", "1004")
        compose.click("Payments")
        // The approval made at the desk shows on that student's own payments page.
        compose.waitForText("Approved by Admin at physical class desk")
    }

    @Test
    fun theWebTeacherPortalListsTheClassesAndOpensThePlayer() {
        adminLogin()
        compose.click("Web teacher portal")
        compose.waitForText("[PROTECTED EMBED ONLY]", substring = true)
        compose.onAllNodes(hasContentDescription("Open class"))[0].performClick()
        compose.waitForText("Encrypted eScience Stream • Screen Protected")
        compose.click("Open")
        // The Open button starts an activity for the notes link; Robolectric records the intent
        // instead of starting it, and nextStartedActivity returns it.
        assertEquals("https://notes.example/notes/gr6_theory_01.pdf", shadowOf(compose.activity).nextStartedActivity.dataString)
        compose.onNode(hasContentDescription("Back")).performClick()
        compose.waitForText("Admin console")
    }
}
