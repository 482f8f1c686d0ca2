// Stand-in for the StatusBarUtil library (not served here): sets the window's status bar colour.
package com.jaeger.library;

import android.app.Activity;

public class StatusBarUtil {
    public static void setColor(Activity activity, int color) {
        // Sets the colour unchanged, unlike the library, whose setColor applies a default alpha
        // and gives an opaque darker colour.
        activity.getWindow().setStatusBarColor(color);
    }
}
