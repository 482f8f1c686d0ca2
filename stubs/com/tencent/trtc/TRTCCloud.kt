// Stand-in for the TRTC SDK (its native service, camera and renderer can't run here): keeps the
// room, user and views it is told of, and answers as the service would.
package com.tencent.trtc

import android.content.Context
import android.os.Bundle
import com.tencent.rtmp.ui.TXCloudVideoView

class TRTCCloudDef {
    class TRTCParams {
        var sdkAppId = 0
        var userId: String? = null
        var userSig: String? = null
        var strRoomId: String? = null
    }

    companion object {
        const val TRTC_APP_SCENE_VIDEOCALL = 0
        const val TRTC_AUDIO_QUALITY_SPEECH = 1
    }
}

abstract class TRTCCloudListener {
    open fun onEnterRoom(result: Long) {}

    open fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {}

    open fun onUserVideoAvailable(userId: String?, available: Boolean) {}
}

class TRTCCloud private constructor() {
    private var listener: TRTCCloudListener? = null
    private var params: TRTCCloudDef.TRTCParams? = null
    private var localView: TXCloudVideoView? = null
    private val remoteViews = HashMap<String?, TXCloudVideoView>()

    fun setListener(listener: TRTCCloudListener) {
        this.listener = listener
    }

    /**
     * Only an empty room id fails here; sdkAppId, userSig and scene go unchecked, while the TRTC
     * service verifies the signature.
     */
    fun enterRoom(params: TRTCCloudDef.TRTCParams, scene: Int) {
        if (params.strRoomId.isNullOrEmpty()) {
            listener?.onError(-1, "room id is empty", null)
        } else {
            this.params = params
            listener?.onEnterRoom(0)
        }
    }

    fun exitRoom() {
        stopLocalPreview()
        remoteViews.keys.toList().forEach { stopRemoteView(it) }
        params = null
    }

    fun startLocalPreview(frontCamera: Boolean, view: TXCloudVideoView) {
        localView = view
        view.show(params?.let { it.strRoomId + "/" + it.userId })
    }

    fun stopLocalPreview() {
        localView?.show(null)
        localView = null
    }

    /**
     * Empty here, so no microphone is captured, unlike TRTC, where this starts sending local
     * audio.
     */
    fun startLocalAudio(quality: Int) {}

    fun stopLocalAudio() {}

    fun startRemoteView(userId: String?, view: TXCloudVideoView) {
        remoteViews[userId] = view
        view.show(params?.strRoomId + "/" + userId)
    }

    fun stopRemoteView(userId: String?) {
        remoteViews.remove(userId)?.show(null)
    }

    companion object {
        private val instance = TRTCCloud()

        fun sharedInstance(context: Context) = instance
    }
}
