// Stand-in for PictureSelector 2.x (not served here): its own activity asks the system for a picture,
// from the gallery (ACTION_GET_CONTENT) or the camera (ACTION_IMAGE_CAPTURE into a new file in the
// cache), and hands it to the listener.
package com.luck.picture.lib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import java.io.File

class PictureSelector private constructor(private val activity: Activity) {
    private var camera = false

    /**
     * mimeType is ignored here, and so is it in openCamera, whereas the library filters the media
     * it offers by it.
     */
    fun openGallery(mimeType: Int) = apply { camera = false }

    fun openCamera(mimeType: Int) = apply { camera = true }

    /**
     * The engine is dropped here, while the library keeps it to load the pictures it shows.
     */
    fun loadImageEngine(engine: ImageEngine) = this

    fun forResult(listener: OnResultCallbackListener<LocalMedia>) {
        PictureSelectorActivity.listener = listener
        activity.startActivity(Intent(activity, PictureSelectorActivity::class.java).putExtra("camera", camera))
    }

    companion object {
        fun create(activity: Activity) = PictureSelector(activity)
    }
}

class PictureSelectorActivity : Activity() {
    private var photo: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var request = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        if (intent.getBooleanExtra("camera", false)) {
            val file = File(cacheDir, "IMG_${System.currentTimeMillis()}.jpg")
            photo = file
            request = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        }
        startActivityForResult(request, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        finish()
        val result = listener
        listener = null
        val uri = data?.data
        val path = photo?.absolutePath ?: if (uri?.scheme == "file") uri.path else uri?.toString()
        if (resultCode != RESULT_OK || path == null) {
            result?.onCancel()
        } else {
            result?.onResult(mutableListOf(LocalMedia(path, if (path.startsWith("/")) path else null)))
        }
    }

    companion object {
        var listener: OnResultCallbackListener<LocalMedia>? = null
    }
}
