/*
 * Drives MainActivity's bridge handlers as the page would and checks the device side: the map,
 * dial, scan and WeChat handlers, the WebView file chooser and the back key. Answers are read back
 * through lastUrl as the javascript: URL that feeds the page's callback. Started activities come
 * from Robolectric's shadow queue.
 */
package com.valdenex.server.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.widget.EditText
import com.example.scancode.activity.BaseCaptureActivity
import com.valdenex.server.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BridgeJobsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val place = """"latitude":30.5,"longitude":114.3,"targetName":"Home"}"""

    /**
     * Adds a bare package to the shadow package manager so an installed-package check finds that
     * app.
     */
    private fun install(packageName: String) =
        shadowOf(activity.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    @Test
    fun openMapStartsTheInstalledMapApp() {
        // type 0 selects AMap; while AMap is not installed, the handler answers a not-installed
        // message and starts nothing.
        activity.callHandler("openMap", """{"type":0,$place""")
        assertEquals(answer("您尚未安装高德地图"), activity.lastUrl())

        install("com.autonavi.minimap")
        activity.callHandler("openMap", """{"type":0,$place""")
        val amap = shadowOf(activity).nextStartedActivity
        assertEquals("com.autonavi.minimap", amap.`package`)
        // The destination fields become dlat, dlon and dname in the amapuri query, e.g. latitude
        // 30.5 gives dlat=30.5.
        assertEquals("amapuri://route/plan/?sourceApplication=Lasa&dlat=30.5&dlon=114.3&dname=Home&dev=0&t=0", amap.dataString)

        install("com.baidu.BaiduMap")
        // type 1 selects Baidu Maps; only the start of its URI, latlng:lat,lon|name:target, is
        // checked.
        activity.callHandler("openMap", """{"type":1,$place""")
        val baidu = shadowOf(activity).nextStartedActivity
        assertEquals("com.baidu.BaiduMap", baidu.`package`)
        assertTrue(baidu.dataString!!.startsWith("bdapp://map/direction?destination=latlng:30.5,114.3|name:Home"))
    }

    @Test
    fun dialCallsTheNumber() {
        // Without CALL_PHONE only the dialer opens; after the grant, the same call uses
        // ACTION_CALL on the given tel: URI.
        activity.callHandler("dial", "tel:10086")
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)
        activity.callHandler("dial", "tel:10086")
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:10086"), call.data)
    }

    @Test
    fun handleScanAnswersTheScannedCode() {
        activity.callHandler("handleScan", "")
        val scan = shadowOf(activity).nextStartedActivityForResult.intent
        // The stub scanner is run with the recorded intent, a code is typed in and confirmed, and
        // its result is handed back as the system would.
        val scanner = Robolectric.buildActivity(BaseCaptureActivity::class.java, scan).setup().get()
        scanner.findViewById<EditText>(android.R.id.edit).setText("6901234567892")
        scanner.findViewById<View>(android.R.id.button1).performClick()
        assertTrue(scanner.isFinishing)
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals(answer("6901234567892"), activity.lastUrl())

        // RESULT_OK with no data intent still answers, with an empty string.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, null)
        assertEquals(answer(""), activity.lastUrl())
    }

    @Test
    fun openMiniProgramHandsTheRequestToWeChat() {
        activity.callHandler("openMiniProgram", """{"id":"gh_0123456789ab"}""")
        // The handler answers success once the request is handed to the WeChat SDK, whatever the
        // SDK then does with it.
        assertEquals(answer("success"), activity.lastUrl())
        // WeChat isn't installed here, so the SDK declines the request it was handed
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq failed") })
    }

    @Test
    fun fileChooserHandsThePickedImageToThePage() {
        var picked: Array<Uri>? = arrayOf()
        val chromeClient = shadowOf(activity.webView()).webChromeClient
        chromeClient.onShowFileChooser(activity.webView(), { picked = it }, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val image = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), picked)

        chromeClient.onShowFileChooser(activity.webView(), { picked = it }, null)
        // This reuses the first chooser intent; picked still holds the image, so assertNull proves
        // the callback ran again, with null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        assertNull(picked)
    }

    @Test
    fun backKeyGoesBackInThePage() {
        shadowOf(activity.webView()).pushEntryToHistory("file:///android_asset/index.html")
        shadowOf(activity.webView()).pushEntryToHistory("file:///android_asset/index.html#second")
        // With two history entries, BACK is consumed and the WebView steps back one entry.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals("file:///android_asset/index.html", activity.webView().originalUrl)
    }
}
