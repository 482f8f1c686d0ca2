/*
 * Covers MainActivity's JPush side: the registration id reaching the page, the intPermissions
 * handler, and opened notifications. The JPush stub broadcasts a registration id that PushReceiver
 * stores. An opened-notification broadcast reaches the running activity through PushReceiver's
 * sticky EventBus post. Removing sticky events after each test stops one test's message reaching
 * the next test's activity.
 */
package com.valdenex.server.receiver

import android.Manifest
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.amap.api.location.APSService
import com.valdenex.server.activity.MainActivity
import com.valdenex.server.*
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun removeStickyMessages() = EventBus.getDefault().removeAllStickyEvents()

    @Test
    fun getRegistrationIdAnswersTheRegisteredId() {
        activity.callHandler("getRegistrationId", "")
        // Before any registration the stored id is unset, so the page gets an empty string.
        assertEquals(answer(""), activity.lastUrl())

        activity.callHandler("intPermissions", "")
        // intPermissions leads to a registration broadcast; getRegistrationId must then answer
        // that broadcast's id.
        val id = shadowOf(app).broadcastIntents.last().getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID)!!
        activity.callHandler("getRegistrationId", "")
        assertEquals(answer(id), activity.lastUrl())
    }

    @Test
    fun intPermissionsStartsLocationOnceGranted() {
        activity.callHandler("intPermissions", "")
        // Without location permissions the handler answers "false"; once they are granted it
        // answers success and starts location.
        assertEquals(answer("false"), activity.lastUrl())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        activity.callHandler("intPermissions", "")
        assertEquals(answer("success"), activity.lastUrl())
        // initLocation hands the request to AMap's own location service
        val deadline = System.currentTimeMillis() + 10000
        // The location service starts asynchronously, so this polls for up to 10 seconds.
        while (shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(APSService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun openedNotificationLoadsItsUrl() {
        val opened = Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
        app.sendBroadcast(opened.putExtra(JPushInterface.EXTRA_EXTRA, """{"url":"file:///android_asset/index.html#news"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        // The notification's url is loaded in the running activity, and the receiver also starts
        // MainActivity.
        assertEquals("file:///android_asset/index.html#news", activity.lastUrl())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The same intent now carries an empty url, which leaves the #news page loaded.
        app.sendBroadcast(opened.putExtra(JPushInterface.EXTRA_EXTRA, """{"url":""}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("file:///android_asset/index.html#news", activity.lastUrl())
    }
}
