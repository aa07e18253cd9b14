package com.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.network.AppConfig
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a device would, with Robolectric as the host: the launcher activity of the
 * manifest, the real view model and database. What the screen shows is saved as
 * target/screens/1-splash.png and 2-login.png. -Descience.baseUrl (read here only) is the web
 * server the app talks to; by default the stand-in of stubs/ on port 8765.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AppConfig.BASE_URL = System.getProperty("escience.baseUrl") ?: "http://127.0.0.1:8765/api/"
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val activity = context.packageManager.resolveActivity(launch, 0)!!.activityInfo
        ActivityScenario.launch<MainActivity>(launch.setClassName(activity.packageName, activity.name)).use { scenario ->
            compose.waitForText("eScience", substring = true)
            scenario.onActivity { save(it, "1-splash") }
            compose.waitForText("Admin PIN")
            scenario.onActivity { save(it, "2-login") }
        }
    }

    private fun save(activity: MainActivity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(File("target/screens").apply { mkdirs() }, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
