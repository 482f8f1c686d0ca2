// Stand-in for the JsBridge library (not served here): a WebView that keeps handlers by name and
// defines WebViewJavascriptBridge.callHandler(name, data, callback) in each page it loads.
package com.github.lzyzsd.jsbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction?)
}

interface CallBackFunction {
    fun onCallBack(data: String?)
}

class BridgeWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private val handlers = HashMap<String, BridgeHandler>()

    init {
        addJavascriptInterface(this, "bridgeNative")
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.loadUrl("javascript:window.WebViewJavascriptBridge={c:{},i:0,callHandler:function(n,d,f){" +
                    "this.c[++this.i]=f;bridgeNative.callHandler(n,d,this.i)},answer:function(i,a){if(this.c[i])this.c[i](a)}}")
            }
        }
    }

    fun registerHandler(name: String, handler: BridgeHandler) {
        handlers[name] = handler
    }

    @JavascriptInterface
    fun callHandler(name: String, data: String?, callbackId: Int) {
        post {
            handlers[name]?.handler(data, object : CallBackFunction {
                override fun onCallBack(data: String?) {
                    loadUrl("javascript:WebViewJavascriptBridge.answer($callbackId,${JSONObject.quote(data)})")
                }
            })
        }
    }
}
