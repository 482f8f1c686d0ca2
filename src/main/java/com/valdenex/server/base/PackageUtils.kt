package com.valdenex.server.base

import android.content.Context

/**
 * Compares names across the whole installed list; flags 0 loads no extra package details.
 */
object PackageUtils {
    /**
     * Whether the app with that package name is installed.
     */
    fun isAvilible(context: Context, packageName: String): Boolean =
        context.packageManager.getInstalledPackages(0).any { it.packageName == packageName }
}
