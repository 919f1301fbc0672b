package com.example.ui.screens

import android.webkit.WebSettings
import android.webkit.WebView

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.example.data.Credential
import com.example.ui.CredentialViewModel

import org.json.JSONObject

private const val ZOOM_STEP = 10

@Composable
fun WebViewScreen(url: String, viewModel: CredentialViewModel, onBack: () -> Unit, isDarkMode: Boolean) {
    val currentUrlToLoad = remember { mutableStateOf(url) }
    val swipeRefreshLayoutRef = remember { mutableStateOf<SwipeRefreshLayout?>(null) }
    val scaleZoomPercent = remember { mutableIntStateOf(100) }
    val isCurrentlyOffline = remember { mutableStateOf(false) }
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    val coroutineScope = rememberCoroutineScope()
    val ctx = LocalContext.current

    fun zoom(step: Int) {
        scaleZoomPercent.intValue = (scaleZoomPercent.intValue + step).coerceIn(50, 300)
        webViewRef.value?.let { applyZoomToWebView(it, scaleZoomPercent.intValue) }
    }

    Column(Modifier.fillMaxSize().systemBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Spacer(Modifier.weight(1f))
            TextButton(onClick = { zoom(-ZOOM_STEP) }) { Text("Zoom out") }
            Text("${scaleZoomPercent.intValue}%", color = MaterialTheme.colorScheme.onBackground)
            TextButton(onClick = { zoom(ZOOM_STEP) }) { Text("Zoom in") }
        }
        if (isCurrentlyOffline.value) {
            Text("You are offline. Pull down to retry.", Modifier.padding(8.dp), color = MaterialTheme.colorScheme.error)
        }
        AndroidView(modifier = Modifier.fillMaxSize(), factory = { context ->
            val webView = WebView(context)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            @Suppress("DEPRECATION")
            webView.settings.forceDark = if (isDarkMode) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
            webView.webViewClient = WebViewScreenClient(
                currentUrlToLoad, webView, coroutineScope, swipeRefreshLayoutRef,
                scaleZoomPercent, viewModel, isCurrentlyOffline, ctx
            )
            webViewRef.value = webView
            SwipeRefreshLayout(context).apply {
                addView(webView)
                // After an error currentUrlToLoad still holds the page that failed.
                setOnRefreshListener {
                    isCurrentlyOffline.value = false
                    webView.loadUrl(currentUrlToLoad.value)
                }
                swipeRefreshLayoutRef.value = this
                webView.loadUrl(url)
            }
        })
    }
}

/** Scales the page's text to the given percentage of its normal size. */
fun applyZoomToWebView(webView: WebView, percent: Int) {
    webView.settings.textZoom = percent
}

/**
 * Types the credential into the page's user (or email) and password fields and fires their input
 * events so that script-driven forms see the values. Each value is quoted as a JSON string, so a
 * quote in a password cannot break out of the script.
 */
fun injectCredentialsIntoPage(webView: WebView, credential: Credential) {
    val script = """
        (function() {
            function fill(field, value) {
                if (!field) return;
                field.value = value;
                field.dispatchEvent(new Event('input', { bubbles: true }));
            }
            fill(document.querySelector('input[type=email], input[name*=user], input[name*=email], input[type=text]'), ${JSONObject.quote(credential.username)});
            fill(document.querySelector('input[type=password]'), ${JSONObject.quote(credential.password)});
        })();
    """.trimIndent()
    webView.evaluateJavascript(script, null)
}
