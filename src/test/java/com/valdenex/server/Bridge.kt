package com.valdenex.server

import android.app.Activity
import android.os.Looper
import com.github.lzyzsd.jsbridge.BridgeWebView
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

fun Activity.webView(): BridgeWebView = findViewById(R.id.home_webview)

/** Calls a handler the way the page's WebViewJavascriptBridge.callHandler reaches it, and runs what it posts. */
fun Activity.callHandler(name: String, data: String?) {
    (shadowOf(webView()).getJavascriptInterface("bridgeNative") as BridgeWebView).callHandler(name, data, 1)
    // The bridge posts each call to the main looper; idling runs the handler and its answer.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The url that hands a handler's answer to the page's callback. */
fun answer(text: String?) = "javascript:WebViewJavascriptBridge.answer(1,${JSONObject.quote(text)})"

/**
 * Answers are loaded as urls, so the last one is the latest answer.
 */
fun Activity.lastUrl(): String = shadowOf(webView()).lastLoadedUrl
