package com.valdenex.server.base

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    /**
     * Whether the app with that package name is installed.
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
