/*
 * Runs a video call screen. onCreate joins the room named by the launching intent through the
 * shared TRTCCloud, previews the local camera in local_view and starts speech-quality audio.
 * Meanwhile the listener shows or stops a remote user's video in remote_view and closes the screen
 * on an SDK error. The hang-up button only calls finish, and onDestroy then stops audio and
 * preview and leaves the room. startActivity packs the roomId and userId extras that onCreate
 * reads.
 */
package com.valdenex.server.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.valdenex.server.R

class RTCActivity : AppCompatActivity() {

    private lateinit var trtcCloud: TRTCCloud

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rtc)
        val remoteView = findViewById<TXCloudVideoView>(R.id.remote_view)
        findViewById<View>(R.id.hang_up).setOnClickListener { finish() }

        // The listener is set before enterRoom so the room's callbacks, errors included, reach it.
        trtcCloud = TRTCCloud.sharedInstance(applicationContext)
        trtcCloud.setListener(object : TRTCCloudListener() {
            //对方开关视频
            override fun onUserVideoAvailable(userId: String?, available: Boolean) {
                if (available) {
                    trtcCloud.startRemoteView(userId, remoteView)
                } else {
                    trtcCloud.stopRemoteView(userId)
                }
            }

            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                // Any error ends the call; finishing still runs onDestroy, which leaves the room.
                finish()
            }
        })

        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = resources.getInteger(R.integer.trtc_sdk_app_id)
        params.userSig = resources.getString(R.string.trtc_user_sig)
        // Either extra is null if the activity was started without it; startActivity always sets
        // both.
        params.userId = intent.getStringExtra("userId")
        params.strRoomId = intent.getStringExtra("roomId")
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
        trtcCloud.startLocalPreview(true, findViewById(R.id.local_view))
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH)
    }

    override fun onDestroy() {
        super.onDestroy()
        trtcCloud.stopLocalAudio()
        trtcCloud.stopLocalPreview()
        trtcCloud.exitRoom()
    }

    companion object {
        fun startActivity(context: Context, roomId: String, userId: String) {
            val intent = Intent(context, RTCActivity::class.java)
            intent.putExtra("roomId", roomId)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }
    }
}
