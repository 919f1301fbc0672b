/*
 * Hosts the app's whole Compose UI and switches among the splash, central, web and credential
 * screens by keeping the current Screen in remembered state inside setContent. Navigation happens
 * through callbacks given to each screen, which replace that state, and the web and credential
 * screens both lead back to Central. The dark-mode flag starts from the system setting, is toggled
 * only from the central screen, and feeds the theme and the web and credential screens.
 */
package com.example

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import com.example.ui.CredentialViewModel
import com.example.ui.screens.CentralScreen
import com.example.ui.screens.CredentialManagerScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.screens.WebViewScreen
import com.example.ui.theme.MyApplicationTheme

class MainActivity : FragmentActivity() {

    /**
     * viewModels() ties one CredentialViewModel to this activity, so it survives recomposition and
     * configuration changes, and the web and credential screens share that same instance.
     */
    private val viewModel: CredentialViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val systemDarkTheme = isSystemInDarkTheme()
            // Read from the system once, then remember keeps the user's toggle across
            // recompositions; a later change of the system theme does not reset it.
            var isDarkMode by remember { mutableStateOf(systemDarkTheme) }
            
            MyApplicationTheme(darkTheme = isDarkMode) {
                // Application state for navigation
                var currentScreen by remember { mutableStateOf<Screen>(Screen.Splash) }

                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    val modifier = Modifier.padding(innerPadding)

                    // Binding the value to screen lets the Web branch read screen.url through a
                    // smart cast, which the delegated currentScreen property cannot get.
                    when (val screen = currentScreen) {
                        is Screen.Splash -> {
                            // No callback ever sets Screen.Splash again, so the splash shows only
                            // once per composition.
                            SplashScreen(
                                onAnimationFinished = {
                                    currentScreen = Screen.Central
                                }
                            )
                        }
                        is Screen.Central -> {
                            CentralScreen(
                                isDarkMode = isDarkMode,
                                onToggleTheme = { isDarkMode = !isDarkMode },
                                onNavigate = { url ->
                                    currentScreen = Screen.Web(url)
                                },
                                onNavigateToCredentials = {
                                    currentScreen = Screen.CredentialManager
                                }
                            )
                        }
                        is Screen.Web -> {
                            WebViewScreen(
                                url = screen.url,
                                viewModel = viewModel,
                                onBack = { currentScreen = Screen.Central },
                                isDarkMode = isDarkMode
                            )
                        }
                        is Screen.CredentialManager -> {
                            CredentialManagerScreen(
                                viewModel = viewModel,
                                onBack = { currentScreen = Screen.Central },
                                isDarkMode = isDarkMode
                            )
                        }
                    }
                }
            }
        }
    }
}
