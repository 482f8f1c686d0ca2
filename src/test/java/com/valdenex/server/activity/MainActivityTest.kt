/*
 * Checks MainActivity's start: after setup the bundled index.html is loaded and the status bar is
 * transparent, and the "exit" handler answers success and finishes the activity.
 */
package com.valdenex.server.activity

import android.graphics.Color
import com.valdenex.server.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithThePageAndExits() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("file:///android_asset/index.html", activity.lastUrl())
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)

        activity.callHandler("exit", "")
        assertEquals(answer("success"), activity.lastUrl())
        assertTrue(activity.isFinishing)
    }
}
