// Stand-in for the TRTC SDK's video view (no renderer here): a solid placeholder, blue while it
// shows a stream, whose content description names the room and user shown.
package com.tencent.rtmp.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/**
 * A plain View here; the SDK's TXCloudVideoView is a FrameLayout hosting the video surface.
 */
class TXCloudVideoView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    init {
        show(null)
    }

    fun show(stream: String?) {
        contentDescription = stream
        setBackgroundColor(if (stream == null) Color.DKGRAY else Color.BLUE)
    }
}
