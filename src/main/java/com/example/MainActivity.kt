/*
 * Hosts the whole app in one Compose content tree and swaps screens by state instead of using
 * separate activities or a navigation graph. The activity collects two flows from a single
 * EScienceViewModel: the dark-theme flag and the current AppScreen. A change to either one
 * recomposes the tree under the theme. Each screen receives that same view model, so a screen
 * navigates by calling into it to change currentScreen.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.example.ui.screens.AdminConsoleScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LiveSessionScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.PaymentsScreen
import com.example.ui.screens.SecurePlayerScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.screens.WebTeacherPortalScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.viewmodel.AppScreen
import com.example.ui.viewmodel.EScienceViewModel

class MainActivity : ComponentActivity() {
    /**
     * Obtained through viewModels(), so it is scoped to this activity, and the same instance comes
     * back after a configuration change such as rotation.
     */
    private val viewModel: EScienceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val isDarkTheme by viewModel.isDarkTheme.collectAsState()
            val currentScreen by viewModel.currentScreen.collectAsState()
            MyApplicationTheme(darkTheme = isDarkTheme) {
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // Only the branch for the current value is composed, so leaving a screen
                    // discards its remembered state.
                    when (currentScreen) {
                        AppScreen.SPLASH -> SplashScreen(viewModel)
                        AppScreen.LOGIN -> LoginScreen(viewModel)
                        AppScreen.HOME -> HomeScreen(viewModel)
                        AppScreen.SECURE_PLAYER -> SecurePlayerScreen(viewModel)
                        AppScreen.PAYMENTS -> PaymentsScreen(viewModel)
                        AppScreen.LIVE_SESSION -> LiveSessionScreen(viewModel)
                        AppScreen.ADMIN_CONSOLE -> AdminConsoleScreen(viewModel)
                        AppScreen.WEB_TEACHER_PORTAL -> WebTeacherPortalScreen(viewModel)
                    }
                }
            }
        }
    }
}
