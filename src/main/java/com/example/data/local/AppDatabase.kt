/*
 * Defines the Room database that holds students, lectures and payment records, hands out one
 * shared instance per process, and fills it with sample data the first time the database file is
 * created. getDatabase builds that instance under a lock and attaches a creation callback. Room
 * later calls the callback's onCreate, which reads the shared INSTANCE and launches
 * populateInitialData on the caller's scope using the IO dispatcher. Seeding runs in a fixed
 * order: students, then lectures, then one payment record that copies a seeded student's details.
 * The rest of the app reaches the tables through the three abstract DAO accessors.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.data.model.Lecture
import com.example.data.model.PaymentMethod
import com.example.data.model.PaymentRecord
import com.example.data.model.PaymentStatus
import com.example.data.model.Student
import com.example.data.model.StudentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The entity list fixes the three tables. No migrations are added in getDatabase, so when a stored
 * file's version differs from 8, the destructive fallback drops and recreates the tables and all
 * stored rows are lost. exportSchema = false means Room writes no schema file for these versions.
 */
@Database(
    entities = [Student::class, Lecture::class, PaymentRecord::class],
    version = 8,
    exportSchema = false
)
/**
 * Converters is registered for the whole database, so its conversions apply to every entity and
 * DAO declared here, not just one table.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the bodies of these abstract accessors. The seeding code also gets its DAOs
     * through them from the built instance, so seed inserts use the same connection handling as
     * the rest of the app.
     */
    abstract fun studentDao(): StudentDao
    abstract fun lectureDao(): LectureDao
    abstract fun paymentDao(): PaymentDao

    /**
     * The scope comes from the getDatabase call that actually builds the instance, and later calls
     * never reach the builder. Seeding coroutines run in this scope, so cancelling it before the
     * inserts finish stops seeding partway through.
     */
    private class AppDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // onCreate runs only when the database file is first created, not on later opens. Room
            // opens the file lazily on first use, after build() has returned and INSTANCE is set
            // in getDatabase. If INSTANCE is still null here, nothing is seeded.
            INSTANCE?.let { database ->
                scope.launch(Dispatchers.IO) {
                    // This is fire-and-forget: onCreate returns before any rows are written. A
                    // query issued right after the first open can therefore see empty tables until
                    // this coroutine finishes.
                    populateInitialData(database.studentDao(), database.lectureDao(), database.paymentDao())
                }
            }
        }

        /**
         * The inserts happen one after another, with no transaction around them. If the lecture or
         * payment insert throws, the students already inserted stay in the table and the exception
         * ends the launched coroutine. Conflict handling on a rerun depends on each DAO method's
         * own insert strategy.
         */
        suspend fun populateInitialData(
            studentDao: StudentDao,
            lectureDao: LectureDao,
            paymentDao: PaymentDao
        ) {
            // 1. Initial Students across various grades
            val initialStudents = listOf(
                Student(studentId = "1001", fullName = "Kasun Perera", grade = 10, studentType = StudentType.PHYSICAL, whatsappNumber = "0771234567", physicalCardNumber = "1001", batch = "Grade 10 Science", isWhitelisted = true),
                Student(studentId = "1002", fullName = "Rashmika Bandara", grade = 11, studentType = StudentType.PHYSICAL, whatsappNumber = "0719876543", physicalCardNumber = "1002", batch = "Grade 11 Science (O/L)", isWhitelisted = true),
                Student(studentId = "1003", fullName = "Nimali Wickramasinghe", grade = 8, studentType = StudentType.ONLINE, whatsappNumber = "0768889900", batch = "Grade 8 Science", isWhitelisted = true),
                Student(studentId = "1004", fullName = "Dimuthu Jayasuriya", grade = 9, studentType = StudentType.PHYSICAL, whatsappNumber = "0785551234", physicalCardNumber = "1004", batch = "Grade 9 Science", isWhitelisted = true),
                Student(studentId = "1005", fullName = "Senudi Silva", grade = 6, studentType = StudentType.PHYSICAL, whatsappNumber = "0701122334", physicalCardNumber = "1005", batch = "Grade 6 Science", isWhitelisted = true),
                Student(studentId = "1006", fullName = "Kavindu Fernando", grade = 7, studentType = StudentType.ONLINE, whatsappNumber = "0723344556", batch = "Grade 7 Science", isWhitelisted = true)
            )
            // Students go in first. The sample payment copies student 1001's id, name, mobile,
            // grade and type, so edits here must be mirrored there. Physical students carry a
            // card number equal to their studentId, and online students omit it.
            studentDao.insertStudents(initialStudents)

            // 2. 12 Detailed Science Class Lectures (Theory & Paper) across Grades 6 - 11
            val initialLectures = listOf(
                // Grade 6 Science
                Lecture(
                    title = "Grade 6 Science - Theory: පදාර්ථයේ ගුණ හා ශක්තිය",
                    subject = "Science",
                    grade = 6,
                    classType = "Theory",
                    weekNumber = 1,
                    youtubeVideoId = "M7lc1UVf-VE",
                    isLive = false,
                    durationMinutes = 90,
                    description = "පදාර්ථයේ මූලික අවස්ථා, ඝන, ද්‍රව, වායු ලක්ෂණ සහ දෛනික ජීවිතයේ ශක්ති ප්‍රභවයන් පිළිබඳ සවිස්තර සාකච්ඡාව.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr6_theory_01.pdf"
                ),
                Lecture(
                    title = "Grade 6 Science - Paper: පළමු වාර ආදර්ශ ප්‍රශ්න පත්‍ර සාකච්ඡාව 01",
                    subject = "Science",
                    grade = 6,
                    classType = "Paper",
                    weekNumber = 1,
                    youtubeVideoId = "5qap5aO4i9A",
                    isLive = false,
                    durationMinutes = 75,
                    description = "6 ශ්‍රේණිය පළමු වාර ආදර්ශ බහුවරණ හා කෙටි ප්‍රශ්න පත්‍රය සාකච්ඡා කිරීම හා ලකුණු ලබා දීම.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr6_paper_01.pdf"
                ),

                // Grade 7 Science
                Lecture(
                    title = "Grade 7 Science - Theory: ශාක හා සත්ත්ව සෛල ව්‍යුහය",
                    subject = "Science",
                    grade = 7,
                    classType = "Theory",
                    weekNumber = 1,
                    youtubeVideoId = "8IlzKri08kk",
                    isLive = false,
                    durationMinutes = 90,
                    description = "ශාක සෛල හා සත්ත්ව සෛල අතර වෙනස්කම්, අන්වීක්ෂ භාවිතය සහ සෛලීය ඉන්ද්‍රයිකා පිළිබඳ පාඩම.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr7_theory_01.pdf"
                ),
                Lecture(
                    title = "Grade 7 Science - Paper: ප්‍රශ්න පත්‍ර සාකච්ඡාව 01 - Unit Review",
                    subject = "Science",
                    grade = 7,
                    classType = "Paper",
                    weekNumber = 1,
                    youtubeVideoId = "cpBb2bgFO68",
                    isLive = false,
                    durationMinutes = 80,
                    description = "7 ශ්‍රේණිය ඒකක ප්‍රශ්න පත්‍රය - විභාග උපක්‍රම සහ පිළිතුරු ලිවීමේ නිවැරදි ක්‍රමවේදය.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr7_paper_01.pdf"
                ),

                // Grade 8 Science
                Lecture(
                    title = "Grade 8 Science - Theory: ආලෝකය හා දෘශ්‍ය සංසිද්ධි",
                    subject = "Science",
                    grade = 8,
                    classType = "Theory",
                    weekNumber = 1,
                    youtubeVideoId = "jK2e6-q_Y8g",
                    isLive = false,
                    durationMinutes = 90,
                    description = "ආලෝක පරාවර්තනය, වර්තනය, දර්පණ හා කාච මගින් ප්‍රතිබිම්බ සෑදීම පිළිබඳ ප්‍රායෝගික සාකච්ඡාව.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr8_theory_01.pdf"
                ),
                Lecture(
                    title = "Grade 8 Science - Paper: වාර විභාග අනුමාන ප්‍රශ්න පත්‍රය 01",
                    subject = "Science",
                    grade = 8,
                    classType = "Paper",
                    weekNumber = 1,
                    youtubeVideoId = "eIho2S0ZahI",
                    isLive = false,
                    durationMinutes = 85,
                    description = "8 ශ්‍රේණිය වාර විභාගය සඳහා විශේෂ අනුමාන ප්‍රශ්න පත්‍රය හා ආකෘති පිළිතුරු සාකච්ඡාව.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr8_paper_01.pdf"
                ),

                // Grade 9 Science
                Lecture(
                    title = "Grade 9 Science - Theory: පරමාණුක ආකෘති හා රසායනික බන්ධන",
                    subject = "Science",
                    grade = 9,
                    classType = "Theory",
                    weekNumber = 1,
                    youtubeVideoId = "w3_0x6gkWVc",
                    isLive = false,
                    durationMinutes = 95,
                    description = "ඉලෙක්ට්‍රෝන වින්‍යාසය, ආවර්තිතා වගුව, සහසංයුජ හා අයනික බන්ධන පිළිබඳ සවිස්තර සිද්ධාන්ත.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr9_theory_01.pdf"
                ),
                Lecture(
                    title = "Grade 9 Science - Paper: Unit Revision & Speed Test Paper 01",
                    subject = "Science",
                    grade = 9,
                    classType = "Paper",
                    weekNumber = 1,
                    youtubeVideoId = "M7lc1UVf-VE",
                    isLive = false,
                    durationMinutes = 80,
                    description = "9 ශ්‍රේණිය රසායන විද්‍යා මූලිකාංග හා සම්බන්ධ වේගවත් ප්‍රශ්න පත්‍රය සාකච්ඡා කිරීම.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr9_paper_01.pdf"
                ),

                // Grade 10 Science
                Lecture(
                    title = "Grade 10 Science - Theory: චලිත සමීකරණ හා නිව්ටන් නියම",
                    subject = "Science",
                    grade = 10,
                    classType = "Theory",
                    weekNumber = 1,
                    youtubeVideoId = "cpBb2bgFO68",
                    isLive = false,
                    durationMinutes = 100,
                    description = "රේඛීය චලිත සමීකරණ v=u+at, s=ut+1/2at^2, ප්‍රවේග-කාල ප්‍රස්තාර හා නිව්ටන්ගේ නියම භාවිත ගැටලු විසඳීම.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr10_theory_01.pdf"
                ),
                Lecture(
                    title = "Grade 10 Science - Paper: පසුගිය විභාග හා ආදර්ශ ප්‍රශ්න පත්‍රය 01",
                    subject = "Science",
                    grade = 10,
                    classType = "Paper",
                    weekNumber = 1,
                    youtubeVideoId = "8IlzKri08kk",
                    isLive = false,
                    durationMinutes = 90,
                    description = "10 ශ්‍රේණිය පළමු වාර විභාග ආදර්ශ ප්‍රශ්න පත්‍රය සම්පූර්ණ ලකුණු ලබාදීමේ පටිපාටිය සමඟින්.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr10_paper_01.pdf"
                ),

                // Grade 11 Science
                Lecture(
                    title = "Grade 11 Science - Theory: ජෛව රසායනය හා ප්‍රවේණිය (O/L Theory)",
                    subject = "Science",
                    grade = 11,
                    classType = "Theory",
                    weekNumber = 1,
                    youtubeVideoId = "jK2e6-q_Y8g",
                    isLive = false,
                    durationMinutes = 110,
                    description = "DNA, වර්ණදේහ, මෙන්ඩලීය ප්‍රවේණිය, ජාන හා රෝග උරුම වීම පිළිබඳ O/L විශේෂ පුනරීක්ෂණ සිද්ධාන්ත පාඩම.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr11_theory_01.pdf"
                ),
                Lecture(
                    title = "Grade 11 Science - Paper: O/L විභාග ඉලක්කගත ප්‍රශ්න පත්‍ර සාකච්ඡාව 01",
                    subject = "Science",
                    grade = 11,
                    classType = "Paper",
                    weekNumber = 1,
                    youtubeVideoId = "5qap5aO4i9A",
                    isLive = false,
                    durationMinutes = 100,
                    description = "අ.පො.ස සාමාන්‍ය පෙළ (O/L) ඉලක්ක කරගත් ප්‍රශ්න පත්‍ර සාකච්ඡාව, රචනා ප්‍රශ්න ලිවීමේ රහස් හා ලකුණු ගන්නා ක්‍රම.",
                    teacherName = "Sample Teacher",
                    pdfNotesUrl = "https://notes.example/notes/gr11_paper_01.pdf"
                )
            )
            // The seed holds two lectures per grade from 6 to 11, one "Theory" and one "Paper",
            // each with weekNumber 1. Grade, classType and weekNumber are unique within this
            // list.
            lectureDao.insertAllLectures(initialLectures)

            // 3. Sample approved payment record
            val sampleLatePaidAt = System.currentTimeMillis() - (24 * 60 * 60 * 1000L) // one day ago
            // sampleLatePaidAt is 86,400,000 ms (24 × 60 × 60 × 1000) before the moment seeding
            // runs. It therefore moves with install time and is not a fixed instant. The 1000L
            // keeps the product a Long.
            val samplePayments = listOf(
                PaymentRecord(
                    studentWhatsappNumber = "0771234567",
                    studentId = "1001",
                    studentName = "Kasun Perera",
                    studentType = StudentType.PHYSICAL,
                    grade = 10,
                    weekNumber = 2,
                    month = "October 2026",
                    amountLkr = 2500.0,
                    paymentMethod = PaymentMethod.PHYSICAL_CARD_APPROVAL,
                    physicalCardNumber = "1001",
                    status = PaymentStatus.APPROVED,
                    timestamp = sampleLatePaidAt,
                    adminNotes = "Paid at physical science class counter"
                )
            )
            // Each payment is inserted with a separate call rather than as a batch. With the
            // single sample record, the loop runs exactly once. The record's studentId, name,
            // number, grade and card match student 1001 in the list above.
            samplePayments.forEach { paymentDao.insertPayment(it) }
        }
    }

    /**
     * The companion object also serves as the lock in getDatabase, because synchronized(this)
     * there refers to this object.
     */
    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Only applicationContext is passed to the builder, so the database never holds on to a
         * shorter-lived context such as an Activity. The scope argument matters only on the call
         * that creates the instance.
         */
        fun getDatabase(
            context: Context,
            scope: CoroutineScope
        ): AppDatabase {
            // Once INSTANCE is set, this returns without taking the lock. The first caller builds
            // the instance while holding the companion object's monitor; callers that waited for
            // the lock take that instance.
            return INSTANCE ?: synchronized(this) {
                // This is the second check, made inside the lock. A thread that waited while
                // another thread built the database finds INSTANCE set and returns it, so the
                // builder runs at most once. Because synchronized is inline, this return exits
                // getDatabase itself.
                INSTANCE?.let { return it }
                // build() creates the database object but does not open the file. The file is
                // opened, and onCreate may fire, only on first use, which comes after INSTANCE is
                // assigned below.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "escience_database"
                )
                .fallbackToDestructiveMigration()
                .addCallback(AppDatabaseCallback(scope))
                .build()
                // INSTANCE must be assigned before anything touches the database. Otherwise
                // onCreate would find it null and skip seeding.
                INSTANCE = instance
                // This value becomes the result of the synchronized block and therefore the return
                // value of getDatabase for the thread that built the instance.
                instance
            }
        }
    }
}
