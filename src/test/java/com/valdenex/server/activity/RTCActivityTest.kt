/*
 * Follows a video call from the page's callVideoCamera handler into RTCActivity on the stubbed
 * TRTCCloud. The stub labels each view "room/user", which shows what the activity joined and
 * displayed. It also checks that an empty room id finishes the activity.
 */
package com.valdenex.server.activity

import android.view.View
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudListener
import com.valdenex.server.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RTCActivityTest {

    @Test
    fun callVideoCameraEntersTheRoomAndHangsUp() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.callHandler("callVideoCamera", """{"token":"t","roomId":"room1","userId":7}""")
        val call = shadowOf(main).nextStartedActivity
        assertEquals("room1", call.getStringExtra("roomId"))
        // userId arrives as the JSON number 7 and must be passed as the string "7", since
        // RTCActivity reads it with getStringExtra.
        assertEquals("7", call.getStringExtra("userId"))

        val controller = Robolectric.buildActivity(RTCActivity::class.java, call).setup()
        val rtc = controller.get()
        val local = rtc.findViewById<View>(R.id.local_view)
        val remote = rtc.findViewById<View>(R.id.remote_view)
        assertEquals("room1/7", local.contentDescription)

        // the service reports a remote user's video, as TRTC would
        val listener = TRTCCloud::class.java.getDeclaredField("listener").apply { isAccessible = true }
        (listener.get(TRTCCloud.sharedInstance(rtc)) as TRTCCloudListener).onUserVideoAvailable("8", true)
        assertEquals("room1/8", remote.contentDescription)

        rtc.findViewById<View>(R.id.hang_up).performClick()
        assertTrue(rtc.isFinishing)
        // Destroy runs onDestroy, whose stopLocalPreview and exitRoom clear both views' labels.
        controller.destroy()
        assertNull(local.contentDescription)
        assertNull(remote.contentDescription)
    }

    @Test
    fun anEmptyRoomIdEndsTheCall() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.callHandler("callVideoCamera", """{"token":"t","roomId":"","userId":7}""")
        val rtc = Robolectric.buildActivity(RTCActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The stub's enterRoom reports an empty room id through onError, and RTCActivity finishes
        // there.
        assertTrue(rtc.isFinishing)
    }
}
