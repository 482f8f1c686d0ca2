/*
 * Checks Stash, which fetches a value from its source lazily. The first get calls the source,
 * later gets reuse that value, and set replaces it. An empty string is not kept, so the source is
 * asked again, and a source that throws yields null.
 */
package com.tencent.liteav.base.util

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StashTest {

    @Test
    fun callsTheSourceOnceAndSetWins() {
        var calls = 0
        val stash = Stash { "value" + ++calls }
        assertEquals("value1", stash.get())
        assertEquals("value1", stash.get())
        stash.set("set")
        assertEquals("set", stash.get())
        assertEquals(1, calls)
    }

    @Test
    fun fetchesAnEmptyStringAgainAndAFailureLeavesNull() {
        var source = ""
        val stash = Stash { source }
        assertEquals("", stash.get())
        source = "later"
        assertEquals("later", stash.get())
        assertNull(Stash<String> { throw IllegalStateException("offline") }.get())
    }
}
