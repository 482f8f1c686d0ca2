/*
 * Returns the outcome of an upload started by MainActivity.uploadImage to the page in that
 * activity's WebView. OkHttp calls it on a background thread, so each outcome is run on the UI
 * thread as a javascript: URL. Network errors and non-2xx replies both end in AndroidErro with a
 * status 1 message, and a successful body is passed to echoHeadImg.
 */
package com.valdenex.server.activity

import android.util.Log

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.gson.Gson
import com.valdenex.server.R

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UploadImageCallback(private val activity: MainActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.v(activity.TAG,e.localizedMessage);
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.findViewById<BridgeWebView>(R.id.home_webview).loadUrl("javascript:AndroidErro('"+"{\"status\":1,\"message\":\"图片上传失败\"}"+"')");
            }
        })
    }

    override fun onResponse(call: Call, response: Response) {
        // A non-2xx reply is closed and sent down the failure path with a message such as "HTTP
        // 500", so the page sees the same error as for a network failure.
        if (!response.isSuccessful) {
            response.close()
            return onFailure(call, IOException("HTTP " + response.code))
        }
        // The body can be read only once. A null body becomes the JSON literal null.
        val result = response.body?.string()
        Log.v(activity.TAG,"uploadImage result=" + result.toString());
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // 以 JSON 字符串转义（% 也转义，免被 URL 解码），避免破坏 JS 字符串
                activity.findViewById<BridgeWebView>(R.id.home_webview).loadUrl("javascript:echoHeadImg(" + Gson().toJson(result).replace("%", "\\u0025") + ")");
            }
        })
    }

}
