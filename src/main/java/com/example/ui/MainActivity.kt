/*
 * Shows either a PIN prompt or the app's drawer navigation, depending on the view model's
 * isAppLocked flow. The activity creates one MainViewModel and passes that same instance to every
 * composable and screen below it. PinPrompt keeps the typed PIN in local state and asks the view
 * model to check it. KoshNavigation keeps the selected KoshScreen in saveable state, lists every
 * KoshScreen entry in a modal drawer and picks the content to show from that selection.
 */
package com.example.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.KoshScreen
import com.example.ui.screens.AnalyticsScreen
import com.example.ui.screens.RetroScreen
import com.example.ui.screens.SettingsScreen
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * viewModels() ties the view model to this activity, so it survives configuration changes and
     * every composable here shares the same instance.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    // collectAsState recomposes on each emission, so the switch between prompt and
                    // navigation follows whatever isAppLocked emits.
                    val isAppLocked by viewModel.isAppLocked.collectAsState()
                    if (isAppLocked) PinPrompt(viewModel) else KoshNavigation(viewModel)
                }
            }
        }
    }
}

@Composable
private fun PinPrompt(viewModel: MainViewModel) {
    // Plain remember rather than rememberSaveable, so the typed PIN and the error flag reset when
    // the activity is recreated.
    var pin by remember { mutableStateOf("") }
    var wrongPin by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedTextField(
            value = pin,
            onValueChange = { pin = it; wrongPin = false },
            label = { Text("PIN") },
            isError = wrongPin,
            visualTransformation = PasswordVisualTransformation()
        )
        if (wrongPin) Text("Wrong PIN", color = MaterialTheme.colorScheme.error)
        // The Boolean from unlockApp is negated: false shows the error, true clears it. The prompt
        // itself only goes away if isAppLocked changes.
        Button(onClick = { wrongPin = !viewModel.unlockApp(pin) }) { Text("Unlock") }
    }
}

@Composable
private fun KoshNavigation(viewModel: MainViewModel) {
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the chosen screen across recreation. It starts at HOME.
    var current by rememberSaveable { mutableStateOf(KoshScreen.HOME) }
    val isNepali by viewModel.isNepaliLanguage.collectAsState()
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                // The drawer lists the screens in enum declaration order. The selected entry gets
                // its selectedIcon and every other entry its unselectedIcon.
                KoshScreen.entries.forEach { screen ->
                    NavigationDrawerItem(
                        icon = { Icon(if (screen == current) screen.selectedIcon else screen.unselectedIcon, contentDescription = null) },
                        label = { Text(if (isNepali) screen.nepTitle else screen.title) },
                        selected = screen == current,
                        onClick = {
                            current = screen
                            scope.launch { drawerState.close() }
                        }
                    )
                }
            }
        }
    ) {
        // FINANCE, AI and SETTINGS map to their own screens. Every other entry, HOME included,
        // shows only its localized title. Only SETTINGS receives a callback that opens the drawer.
        when (current) {
            KoshScreen.FINANCE -> AnalyticsScreen(viewModel)
            KoshScreen.AI -> RetroScreen(viewModel)
            // open() is a suspending call, so it runs in the scope remembered above.
            KoshScreen.SETTINGS -> SettingsScreen(viewModel, onMenuClick = { scope.launch { drawerState.open() } })
            else -> Text(if (isNepali) current.nepTitle else current.title, Modifier.padding(24.dp))
        }
    }
}
