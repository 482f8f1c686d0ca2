// Stand-in for the AndPermission library (not served here): all granted → onGranted with them;
// else it asks the system for the missing ones and gives onDenied those missing.
package com.yanzhenjie.permission

import android.app.Activity
import android.content.pm.PackageManager

interface Action<T> {
    fun onAction(permissions: MutableList<String>?)
}

class AndPermission private constructor(private val activity: Activity) {
    private var permissions = arrayOf<String>()
    private var granted: Action<List<String>>? = null
    private var denied: Action<List<String>>? = null

    fun runtime() = this

    fun permission(vararg permissions: String) = apply { this.permissions = arrayOf(*permissions) }

    fun onGranted(action: Action<List<String>>) = apply { granted = action }

    fun onDenied(action: Action<List<String>>) = apply { denied = action }

    fun start() {
        val missing = permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            granted?.onAction(permissions.toMutableList())
        } else {
            activity.requestPermissions(missing.toTypedArray(), 1)
            // Fires before the user answers; AndPermission waits for the dialog's result.
            denied?.onAction(missing.toMutableList())
        }
    }

    companion object {
        fun with(activity: Activity) = AndPermission(activity)
    }
}
