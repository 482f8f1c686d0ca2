// Stand-in for the TRTC SDK's logger (its native library can't load here): logs to android.util.Log.
package com.tencent.liteav.base.util;

import android.util.Log;

public class LiteavLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
