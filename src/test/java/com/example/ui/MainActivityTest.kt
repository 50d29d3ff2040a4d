/*
 * Launches MainActivity under Robolectric from a reset state and drives its UI through the compose
 * rule. setUp clears the app singletons and stores a loopback backend_url before any launch. One
 * test opens screens from the navigation drawer; the other saves a PIN first and checks that the
 * lock screen rejects a wrong PIN and goes away after the right one.
 */
package com.example.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.resetAppSingletons
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var prefs: SharedPreferences

    @Before
    fun setUp() {
        resetAppSingletons()
        prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("hamro_kosh_prefs", Context.MODE_PRIVATE)
        // commit writes synchronously, so the URL is already stored when the activity starts and
        // reads it.
        prefs.edit().putString("backend_url", "http://127.0.0.1:9/").commit()
    }

    @Test
    fun startsAndSwitchesScreens() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // With no saved PIN the app opens straight to its content, so no Unlock button exists.
            compose.onNodeWithText("Unlock").assertDoesNotExist()
            // A right swipe on the root opens the navigation drawer.
            compose.onRoot().performTouchInput { swipeRight() }
            compose.onNodeWithText("Settings").performClick()
            compose.onNodeWithText("General").assertIsDisplayed()
            // The Menu button opens the drawer again after the first screen switch.
            compose.onNodeWithContentDescription("Menu").performClick()
            compose.onNodeWithText("Finance").performClick()
            compose.onNodeWithText("Expense Breakdown").assertIsDisplayed()
        }
    }

    @Test
    fun savedPinLocksUntilTheRightPin() {
        // A saved app_pin makes the activity start on the lock screen.
        prefs.edit().putString("app_pin", "4321").commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("PIN").performTextInput("1111")
            compose.onNodeWithText("Unlock").performClick()
            compose.onNodeWithText("Wrong PIN").assertIsDisplayed()
            // Replacement clears the wrong 1111 first; performTextInput would add to it.
            compose.onNodeWithText("PIN").performTextReplacement("4321")
            compose.onNodeWithText("Unlock").performClick()
            // The Unlock button disappearing means the lock screen was dismissed.
            compose.onNodeWithText("Unlock").assertDoesNotExist()
        }
    }
}
