package com.example

import android.content.Context
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.MainActivity
import java.net.Socket
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start, not part of the test run: it starts the backend stand-in
 * (stubs/backend/server.js) on 127.0.0.1, points the backend URL setting at it, starts
 * MainActivity under Robolectric, the app's host here, and prints the text of each screen that
 * the navigation drawer opens.
 */
@RunWith(AndroidJUnit4::class)
class AppLauncher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val port = System.getenv("PORT") ?: "8787"
        val backend = ProcessBuilder("node", "stubs/backend/server.js").inheritIO()
            .apply { environment()["PORT"] = port }.start()
        try {
            waitUntil { runCatching { Socket("127.0.0.1", port.toInt()).close() }.isSuccess }
            resetAppSingletons() // also creates the manifest's startup provider, which starts WorkManager
            ApplicationProvider.getApplicationContext<Context>()
                .getSharedPreferences("hamro_kosh_prefs", Context.MODE_PRIVATE).edit()
                .putString("backend_url", "http://127.0.0.1:$port/").commit()
            ActivityScenario.launch(MainActivity::class.java).use {
                for (screen in KoshScreen.entries) {
                    compose.onRoot().performTouchInput { swipeRight() }
                    compose.onNode(hasText(screen.title) and isSelectable()).performClick()
                    repeat(10) { Thread.sleep(100); compose.waitForIdle() } // Room answers off the main thread
                    val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts()
                    println("== ${screen.title}\n" + texts.joinToString("\n"))
                }
            }
        } finally {
            backend.destroy()
        }
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
}
