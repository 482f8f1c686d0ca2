// Stand-in for the JPush SDK (not served here, and its push service can't run): init registers this
// install once with a random id and broadcasts it to the app, as the push service would.
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.UUID

object JPushInterface {
    const val ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION"
    const val EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID"
    const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
    const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"
    private var debugMode = false

    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    fun init(context: Context) {
        val install = context.getSharedPreferences("jpush", Context.MODE_PRIVATE)
        val id = install.getString("registrationId", null) ?: UUID.randomUUID().toString().also {
            install.edit().putString("registrationId", it).apply()
        }
        if (debugMode) Log.d("JPush", "registrationId $id")
        context.sendBroadcast(Intent(ACTION_REGISTRATION_ID).setPackage(context.packageName).putExtra(EXTRA_REGISTRATION_ID, id))
    }
}
