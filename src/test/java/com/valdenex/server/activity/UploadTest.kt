/*
 * Runs the photo-upload handlers end to end against a local HTTP server. Each test starts
 * UploadServer over a fresh temp directory and points MainActivity at it through the upload.url
 * property. It then drives the stubbed PictureSelector to return a gallery, camera or MediaStore
 * pick. It checks that the exact bytes arrive and that the page gets the server's JSON through
 * echoHeadImg, and that cancelling or a stopped server give their own answers.
 */
package com.valdenex.server.activity

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import com.luck.picture.lib.PictureSelectorActivity
import com.valdenex.server.*
import com.valdenex.server.upload.UploadServer
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    private val dir = Files.createTempDirectory("uploads").toFile()
    /**
     * Port 0 lets the system pick a free port, read back through server.address.
     */
    private val server = UploadServer.start(0, dir)
    private val activity = run {
        // Set before the activity is built so it is in place whenever MainActivity reads it.
        System.setProperty("upload.url", "http://127.0.0.1:${server.address.port}/upload")
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
    /**
     * The '%' in the name is what the check in assertUploaded guards against.
     */
    private val photo = File.createTempFile("photo%", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, -1, 13, 10)) }

    @After
    fun stopServer() = server.stop(0)

    /** Calls the handler as the page does, then answers PictureSelector's request for a picture. */
    private fun pick(handler: String, resultCode: Int, result: (Intent) -> Intent?): String {
        activity.callHandler(handler, "token-1")
        val selector = Robolectric.buildActivity(PictureSelectorActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val request = shadowOf(selector).nextStartedActivityForResult.intent
        // result builds the picker's answer from its request, so the camera test can fill the
        // output file that the request names.
        shadowOf(selector).receiveResult(request, resultCode, result(request))
        // The answer arrives asynchronously, so this polls for up to 5 seconds, idling the main
        // looper each time; after a timeout the caller's assertions fail on whatever URL was last
        // loaded.
        val deadline = System.currentTimeMillis() + 5000
        while (!activity.lastUrl().matches(Regex("javascript:(echoHeadImg|AndroidErro).*")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity.lastUrl()
    }

    private fun assertUploaded(picture: File, page: String) {
        // single() also fails if the server stored no file or more than one.
        val stored = dir.listFiles()!!.single()
        assertArrayEquals(picture.readBytes(), stored.readBytes())
        // Stripping the call leaves a JS string literal; JSONTokener reads it as a String, which
        // must equal the server's JSON.
        val literal = page.removePrefix("javascript:echoHeadImg(").removeSuffix(")")
        assertFalse(literal.contains('%')) // the WebView would percent-decode it
        assertEquals("{\"status\":0,\"data\":\"${stored.name}\"}", JSONTokener(literal).nextValue())
    }

    @Test
    fun galleryPickIsUploaded() {
        assertUploaded(photo, pick("selectImagePhoto", Activity.RESULT_OK) { Intent().setData(Uri.fromFile(photo)) })
    }

    @Test
    fun cameraPhotoIsUploaded() {
        var taken = photo
        val page = pick("selectCameaImage", Activity.RESULT_OK) {
            // Copies the photo into the file named by EXTRA_OUTPUT, as a camera app would, and
            // returns no data intent.
            taken = photo.copyTo(File(it.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
            null
        }
        assertUploaded(taken, page)
    }

    @Test
    fun contentPickIsResolvedThroughMediaStore() {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg")
        val image = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        val cursor = activity.contentResolver.query(image, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
        cursor.moveToFirst()
        // The photo is copied to the path in the inserted row's DATA column, so the handler finds
        // the bytes only by resolving the content uri through MediaStore.
        val saved = photo.copyTo(File(cursor.getString(0)))
        assertUploaded(saved, pick("selectImagePhoto", Activity.RESULT_OK) { Intent().setData(image) })
    }

    @Test
    fun cancelUploadsNothing() {
        assertEquals(answer("正在选择相册"), pick("selectImagePhoto", Activity.RESULT_CANCELED) { null })
        assertEquals(0, dir.list()!!.size)
    }

    @Test
    fun unreachableServerAnswersAndroidErro() {
        // With the server stopped, the upload fails and the page gets AndroidErro with status 1.
        server.stop(0)
        val page = pick("selectImagePhoto", Activity.RESULT_OK) { Intent().setData(Uri.fromFile(photo)) }
        assertEquals("javascript:AndroidErro('{\"status\":1,\"message\":\"图片上传失败\"}')", page)
    }
}
