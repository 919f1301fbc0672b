/*
 * Handles a WebView's navigation events and shares state with the Compose screen through the
 * MutableState holders it receives. It tracks the last real page URL, ends pull-to-refresh,
 * reapplies zoom and fills in the default credential on the app host's login or register pages.
 * When the main frame fails, it swaps in a bundled error page. App-host links stay in the WebView,
 * and other hosts open in an external activity.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.example.ui.CredentialViewModel

import kotlinx.coroutines.launch

class WebViewScreenClient(
    private val currentUrlToLoad: androidx.compose.runtime.MutableState<String>,
    private val webView: WebView,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val swipeRefreshLayoutRef: androidx.compose.runtime.MutableState<SwipeRefreshLayout?>,
    private val scaleZoomPercent: androidx.compose.runtime.MutableIntState,
    private val viewModel: CredentialViewModel,
    private val isCurrentlyOffline: androidx.compose.runtime.MutableState<Boolean>,
    private val ctx: android.content.Context
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        url?.let { 
            // The error page is skipped so currentUrlToLoad keeps the last real URL instead of the
            // bundled page.
            if (it != "file:///android_asset/error_page.html") {
                currentUrlToLoad.value = it
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        swipeRefreshLayoutRef.value?.isRefreshing = false
        // Reapply the current zoom percentage
        applyZoomToWebView(webView, scaleZoomPercent.intValue)

        // Auto-fill credentials on login and register pages
        if (url != null && isAppHost(android.net.Uri.parse(url).host) &&
            (url.contains("login") || url.contains("register"))) {
            // The URL check matches "login" or "register" anywhere in the string, including the
            // query. The credential is read when the page finishes, and if none is loaded yet,
            // nothing is injected.
            coroutineScope.launch {
                viewModel.defaultCredential.value?.let { injectCredentialsIntoPage(webView, it) }
            }
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: android.webkit.WebResourceError?
    ) {
        // Only main-frame failures switch to offline mode, so failed subresources such as images
        // leave the page as it is.
        if (request?.isForMainFrame == true) {
            isCurrentlyOffline.value = true
            // Load local offline error page HTML
            view?.loadUrl("file:///android_asset/error_page.html")
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false

        // Handle intent url scheme starting with "force-external://"
        if (url.startsWith("force-external://")) {
            // The rest of the force-external URL is dropped, and this scheme always opens the
            // fixed portal login page in an external app.
            val cleanUrl = "https://app-portal.example/mobile/login"
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(cleanUrl))
            ctx.startActivity(intent)
            return true
        }

        // Restrict navigation to the app's own domain
        val host = android.net.Uri.parse(url).host
        if (isAppHost(host)) {
            // Allow loading the URL inside this WebView
            view?.loadUrl(url)
            return true
        } else {
            // Open external links in the native browser
            return try {
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                ctx.startActivity(intent)
                true
            } catch (e: Exception) {
                // If no activity can take the URL, returning false lets the WebView load it
                // itself.
                false
            }
        }
    }

    private fun isAppHost(host: String?): Boolean {
        // This accepts the exact host or any subdomain, so m.app-portal.example passes, while
        // app-portal.example.com fails both checks.
        return host != null && (host == "app-portal.example" || host.endsWith(".app-portal.example"))
    }
}
