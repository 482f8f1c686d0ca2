/*
 * Handles two JPush broadcasts. A registration stores the device's registration id under
 * "registrationId", or "" if the extra is missing. An opened notification has its extra JSON
 * parsed into MessageData and posted as a sticky EventBus event, so a subscriber that registers
 * later still gets it, and then MainActivity is brought up.
 */
package com.valdenex.server.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.valdenex.server.activity.MainActivity
import com.valdenex.server.base.SharedPreferencesUtils
import com.valdenex.server.model.MessageData
import org.greenrobot.eventbus.EventBus

class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            JPushInterface.ACTION_REGISTRATION_ID -> {
                SharedPreferencesUtils.saveData("registrationId", intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID) ?: "")
            }
            JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                val msgData = Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), MessageData::class.java)
                EventBus.getDefault().postSticky(msgData)
                // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
