package com.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4

import com.example.data.AppDatabase
import com.example.data.Credential
import com.example.ui.CredentialViewModel

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioTrack

import kotlin.concurrent.thread

private const val LOGIN = "https://app-portal.example/mobile/login"
private const val ERROR_PAGE = "file:///android_asset/error_page.html"

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    private val sound = mutableListOf<Byte>()

    // Runs before the activity starts: catches the splash's sound and empties the database that
    // the process-wide AppDatabase keeps between tests.
    @get:Rule(order = 0)
    val setUp = object : ExternalResource() {
        override fun before() {
            ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(sound) { sound += data.toList() } }
            thread { AppDatabase.getDatabase(ApplicationProvider.getApplicationContext()).clearAllTables() }.join()
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun passSplash() {
        rule.waitUntil(10_000) { synchronized(sound) { sound.isNotEmpty() } }
        rule.mainClock.advanceTimeBy(2000)
        rule.waitForIdle()
    }

    private fun View.findWebView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findWebView() }

    private fun openPortal(): WebView {
        passSplash()
        rule.onNodeWithText("Log in").performClick()
        rule.waitForIdle()
        return rule.activity.window.decorView.findWebView()!!
    }

    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun splashPlaysSoundThenShowsCentralScreen() {
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Reliability Redefined").assertExists()
        passSplash()
        rule.onNodeWithText("Reliability Redefined").assertDoesNotExist()
        assertTrue(synchronized(sound) { sound.any { it != 0.toByte() } })
        rule.onNodeWithText("Log in").assertExists()
        rule.onNodeWithText("Saved credentials").assertExists()
    }

    @Test
    fun themeSwitchFlipsColours() {
        passSplash()
        val decor = rule.activity.window.decorView
        fun corner() = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            .also { decor.draw(Canvas(it)) }.getPixel(decor.width / 2, decor.height - 2)
        val before = corner()
        rule.onNode(isToggleable()).performClick()
        rule.waitForIdle()
        assertNotEquals(before, corner())
    }

    @Test
    fun centralButtonsLeadToTheirScreensAndBack() {
        val web = openPortal()
        assertEquals(LOGIN, shadowOf(web).lastLoadedUrl)
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("Register").performClick()
        rule.waitForIdle()
        assertEquals("https://app-portal.example/mobile/register", shadowOf(rule.activity.window.decorView.findWebView()).lastLoadedUrl)
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("Saved credentials").performClick()
        rule.onNodeWithText("User name").assertExists()
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("Log in").assertExists()
    }

    @Test
    fun credentialManagerAddsMakesDefaultDeletesAndRefusesBlank() {
        passSplash()
        rule.onNodeWithText("Saved credentials").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.onNodeWithText("User name and password are both required").assertExists()
        for (name in listOf("alice", "bob")) {
            rule.onNodeWithText("User name").performTextInput(name)
            rule.onNodeWithText("Password").performTextInput("secret")
            rule.onNodeWithText("Save").performClick()
            rule.waitUntil(5000) { rule.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
        }
        rule.onAllNodesWithText("••••••").assertCountEquals(2)
        rule.onAllNodesWithText("Make default")[1].performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("★ Default").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("Delete")[0].performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("alice").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("bob").assertExists()
        rule.onNodeWithText("★ Default").assertExists()
    }

    @Test
    fun autofillTypesDefaultCredentialOnlyOnPortalLoginAndRegisterPages() {
        val web = openPortal()
        val client = shadowOf(web).webViewClient
        fun filledOn(url: String): Boolean {
            web.evaluateJavascript("", null)
            client.onPageFinished(web, url)
            rule.waitForIdle()
            return shadowOf(web).lastEvaluatedJavascript.contains("ann")
        }
        assertFalse(filledOn(LOGIN))
        val viewModel = ViewModelProvider(rule.activity)[CredentialViewModel::class.java]
        viewModel.insertCredential(Credential(username = "ann", password = "p\"w');x", isDefault = true))
        rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); viewModel.defaultCredential.value != null }
        assertTrue(filledOn(LOGIN))
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains(JSONObject.quote("p\"w');x")))
        assertTrue(filledOn("https://m.app-portal.example/mobile/register"))
        assertFalse(filledOn("https://other.example/mobile/login"))
        assertFalse(filledOn("https://xapp-portal.example/mobile/login"))
    }

    @Test
    fun portalLinksStayInWebViewOthersOpenOutside() {
        val web = openPortal()
        val client = shadowOf(web).webViewClient
        val activity = shadowOf(rule.activity)
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://pay.app-portal.example/wallet")))
        assertEquals("https://pay.app-portal.example/wallet", shadowOf(web).lastLoadedUrl)
        assertEquals(null, activity.nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://news.example/story")))
        assertEquals("https://news.example/story", activity.nextStartedActivity.dataString)
        assertTrue(client.shouldOverrideUrlLoading(web, request("force-external://anything")))
        val external = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, external.action)
        assertEquals(LOGIN, external.dataString)
    }

    @Test
    fun failedPageShowsOfflineAndPullToRefreshRetriesIt() {
        val web = openPortal()
        val client = shadowOf(web).webViewClient
        val swipe = web.parent as SwipeRefreshLayout
        client.onPageStarted(web, LOGIN, null)
        client.onReceivedError(web, request("https://app-portal.example/logo.png", mainFrame = false), null)
        rule.waitForIdle()
        assertEquals(LOGIN, shadowOf(web).lastLoadedUrl)
        assertTrue(rule.onAllNodesWithText("You are offline. Pull down to retry.").fetchSemanticsNodes().isEmpty())
        client.onReceivedError(web, request(LOGIN), null)
        client.onPageStarted(web, ERROR_PAGE, null)
        assertEquals(ERROR_PAGE, shadowOf(web).lastLoadedUrl)
        rule.onNodeWithText("You are offline. Pull down to retry.").assertExists()
        rule.onRoot().performTouchInput { swipeDown(startY = centerY, endY = bottom) }
        assertTrue(swipe.isRefreshing)
        // Robolectric draws no frames, so the spinner's settle animation, whose end calls the
        // refresh listener, is ended here by hand.
        (SwipeRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }
            .get(swipe) as Animation.AnimationListener).onAnimationEnd(null)
        rule.waitForIdle()
        assertEquals(LOGIN, shadowOf(web).lastLoadedUrl)
        assertTrue(rule.onAllNodesWithText("You are offline. Pull down to retry.").fetchSemanticsNodes().isEmpty())
        client.onPageFinished(web, LOGIN)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun zoomChangesPageZoomAndFinishedPagesKeepIt() {
        val web = openPortal()
        rule.onNodeWithText("Zoom in").performClick()
        assertEquals(110, web.settings.textZoom)
        rule.onNodeWithText("110%").assertExists()
        shadowOf(web).webViewClient.onPageFinished(web, "https://app-portal.example/mobile/home")
        assertEquals(110, web.settings.textZoom)
        rule.onNodeWithText("Zoom out").performClick()
        rule.onNodeWithText("Zoom out").performClick()
        assertEquals(90, web.settings.textZoom)
    }
}
