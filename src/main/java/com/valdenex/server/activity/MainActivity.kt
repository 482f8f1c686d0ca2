/*
 * Hosts a bridge WebView that loads a bundled page and gives its JavaScript named native handlers:
 * map navigation, code scanning, the push registration id, picking or shooting and uploading an
 * image, starting a video call, location permission, launching a mini program, exit and dialing.
 * Results go back to the page in one of two ways. Most come through the CallBackFunction the
 * handler received; a scan result comes through the one kept in callbackFunction until
 * onActivityResult. Uploads come back through UploadImageCallback, which runs JavaScript on the
 * WebView. The token in upImageToken is shared: the image handlers set it, and uploadImage reads
 * it when it builds the request. Sticky EventBus MessageData events can send the WebView to a new
 * URL.
 */
package com.valdenex.server.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import cn.jpush.android.api.JPushInterface

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.example.scancode.activity.BaseCaptureActivity
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.valdenex.server.R
import com.valdenex.server.base.GlideEngine
import com.valdenex.server.base.PackageUtils
import com.valdenex.server.base.SharedPreferencesUtils
import com.valdenex.server.model.MapData
import com.valdenex.server.model.MessageData
import com.valdenex.server.model.MiniProgram
import com.valdenex.server.model.VideoCallData
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import java.io.File
import java.io.IOException

import java.net.URISyntaxException

import kotlinx.android.synthetic.main.activity_main.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

/**
 * Works as the AMap location listener for initLocation, whose fixes are only logged, and as the
 * WeChat SDK event handler.
 */
class MainActivity :  AppCompatActivity() , AMapLocationListener , IWXAPIEventHandler{

    val TAG = "MainActivity"
    private var locationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption ?= null
    /**
     * Holds the callback from the most recent handleScan or selectCameaImage call. Only the
     * REQUEST_QRCODE branch of onActivityResult answers it, so a later call replaces the callback
     * that a pending scan would have answered.
     */
    private var callbackFunction: CallBackFunction ?= null
    //申请二维码权限的请求码
    private val REQUEST_QRCODE = 1
    private val REQUEST_CODE_ALBUM: Int = 2 //相册照片请求码
    /**
     * Set by selectImagePhoto or selectCameaImage from the page's data and sent as the "token"
     * header by uploadImage. It stays empty until one of them runs.
     */
    private var upImageToken = "";
    /**
     * Upload endpoint. It is the JVM system property "upload.url" when that is set, otherwise the
     * built-in default.
     */
    private val UpImageUrl = System.getProperty("upload.url", "http://203.0.113.10:6002/zuul/common/file/uploadSingleFile")


    private var uploadMessage: ValueCallback<Uri>? = null //回调消息
    /**
     * Keeps the WebView's file-input callback from onShowFileChooser until the album result
     * reaches onActivityResult. It is nulled after one value is delivered so the same callback is
     * never answered twice.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        StatusBarUtil.setColor(this, Color.TRANSPARENT)

        // Must come after setContentView. Because receiverMsg is sticky, an already posted
        // MessageData is delivered during registration and uses home_webview at once.
        EventBus.getDefault().register(this);

        home_webview.settings.javaScriptEnabled = true
        home_webview.settings.blockNetworkImage = false;
        home_webview.settings.javaScriptCanOpenWindowsAutomatically = true//设置新的窗口可直接打开
        home_webview.settings.loadsImagesAutomatically = true
        home_webview.settings.cacheMode = WebSettings.LOAD_DEFAULT //缓存
        home_webview.settings.domStorageEnabled = true //开启dom缓存
        home_webview.settings.allowFileAccess = true



        home_webview.setWebChromeClient(object : WebChromeClient() {

            // Returning true tells the WebView the app will answer filePathCallback later, here in
            // onActivityResult under REQUEST_CODE_ALBUM. fileChooserParams is ignored, so every
            // file input opens the image picker.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                uploadMessageAboveL = filePathCallback
                chooseAlbumPic()
                return true
            }
        });

        home_webview.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        home_webview.loadUrl("file:///android_asset/index.html")
        doInit()

        clientId_view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
            }
        })
    }

    //选择相册图片
    fun chooseAlbumPic() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(
            Intent.createChooser(i, "Image Chooser"),
            REQUEST_CODE_ALBUM
        )
    }


    //扫码方法
    private fun scanCode() {
        // The scanner's answer comes back in onActivityResult under REQUEST_QRCODE, in the
        // "Scan_result" extra.
        startActivityForResult(Intent(this, BaseCaptureActivity::class.java), REQUEST_QRCODE)
    }

    private fun doInit() {
        //openMap 打开第三方地图
        //{type:0, latitude:, longitud, targetName:}   高德地图 0     百度地图 1
        home_webview.registerHandler("openMap", object : BridgeHandler {
            // data is JSON parsed into MapData. Type 0 opens route planning in AMap and type 1
            // opens the other map app through an intent: URI. Any other type does nothing. The
            // page gets a callback only when the chosen app is not installed; a successful launch
            // sends none.
            override fun handler(data: String?, function: CallBackFunction?) {
                var mapData = Gson().fromJson(data, MapData::class.java)
                when (mapData.type) {
                    // The target name is URI-encoded, so a name with spaces or & stays one
                    // parameter. For example, latitude 30.5 and longitude 114.3 give
                    // "&dlat=30.5&dlon=114.3". setPackage then sends the route to the checked app
                    // instead of a chooser.
                    0 -> {
                        //高德地图
                        if (PackageUtils.isAvilible(this@MainActivity, "com.autonavi.minimap")) {
                            //路线规划
                            var intent = Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?sourceApplication="+resources.getString(R.string.app_name)+"&dlat="+mapData.latitude+"&dlon="+mapData.longitude+"&dname="+Uri.encode(mapData.targetName)+"&dev=0&t=0"))
                            intent.setPackage("com.autonavi.minimap")
                            startActivity(intent)
                        } else {
                            function?.onCallBack("您尚未安装高德地图")
                        }
                    }
                    1 -> {
                        //百度地图
                        if (PackageUtils.isAvilible(this@MainActivity, "com.baidu.BaiduMap")) {
                            var intent: Intent? = null
                            try {
                                // Intent.getIntent parses the intent: URI form. The part after
                                // "#Intent;" sets the scheme and target package, and
                                // coord_type=gcj02 declares the coordinate system of the latlng
                                // pair.
                                intent = Intent.getIntent("intent://map/direction?" + "destination=latlng:"
                                            + mapData.latitude + "," + mapData.longitude
                                            + "|name:" + Uri.encode(mapData.targetName)
                                            + "&mode=driving&"
                                            + "coord_type=gcj02&"
                                            + "src="+resources.getString(R.string.app_name)+"#Intent;"
                                            + "scheme=bdapp;package=com.baidu.BaiduMap;end"
                                )
                            } catch (e: URISyntaxException) {
                                e.printStackTrace()
                            }
                            startActivity(intent)
                        } else {
                            function?.onCallBack("您尚未安装百度地图")
                        }
                    }
                }
            } })

        home_webview.registerHandler("handleScan", object : BridgeHandler {
            // Only stores the callback and opens the scanner; the page's answer is sent later from
            // onActivityResult.
            override fun handler(data: String?, function: CallBackFunction?) {callbackFunction = function; scanCode() } }

        )
        home_webview.registerHandler("getRegistrationId", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                // The registration id is read from shared preferences. The page gets it, or an
                // empty string when nothing is stored.
                var registrationId = SharedPreferencesUtils.readData("registrationId");
                if(registrationId.length > 0){
                    function?.onCallBack(SharedPreferencesUtils.readData("registrationId"))
                }else{
                    function?.onCallBack("")
                }

            } }

        )

        home_webview.registerHandler("selectImagePhoto", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                // The page hears back at once, before any image is picked. The upload outcome
                // arrives later through the echoHeadImg or AndroidErro JavaScript functions, not
                // through this callback. If the page sends no data, toString() makes the token the
                // text "null".
                function?.onCallBack("正在选择相册")
                upImageToken = data.toString();
                selectImagePhoto()
                Log.v(TAG,"selectImagePhoto token is " + data)

            }
        })

        home_webview.registerHandler("selectCameaImage", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                function?.onCallBack("正在调用相机")
                // The camera result goes through PictureSelector's listener, not onActivityResult.
                // Storing this callback therefore only replaces whatever a pending scan would
                // answer.
                callbackFunction = function
                upImageToken = data.toString();
                selectCameraImage()
                Log.v(TAG,"selectCameaImage token is " + data)
            }
        })

        home_webview.registerHandler("callVideoCamera", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                // The JSON is read as VideoCallData. userId is turned into a string for
                // RTCActivity, and the page gets no callback.
                var vedioData = Gson().fromJson(data, VideoCallData::class.java)
                RTCActivity.startActivity(this@MainActivity,vedioData.roomId,vedioData.userId.toString())
            }
        })
        home_webview.registerHandler("intPermissions", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                // Push setup and the location permission request both happen inside
                // checkPermission. The page's callback receives "success" or "false".
                checkPermission(function!!);
            } }
        )

        home_webview.registerHandler("openMiniProgram", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {

                if (function != null) {
                    // "success" is sent before the mini program launch is even attempted, so it
                    // does not report whether the launch worked.
                    function.onCallBack("success");
                }
                var miniData = Gson().fromJson(data, MiniProgram::class.java);
                val api =  WXAPIFactory.createWXAPI(this@MainActivity, "YOUR_WECHAT_APP_ID");
                val req = WXLaunchMiniProgram.Req()
                req.userName = miniData.id; // 填小程序原始id
                // MINIPTOGRAM_TYPE_RELEASE opens the released build of the mini program whose
                // original id comes from the page.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
                api.sendReq(req)

            } }
        )

        home_webview.registerHandler("exit", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {

                if (function != null) {
                    function.onCallBack("success");
                }
                // Finishing runs onDestroy, which unregisters from EventBus.
                finish();

            } }
        )
        home_webview.registerHandler("dial", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {

                if (function != null) {
                    function.onCallBack("success");
                }
                val intent = Intent()
                // ACTION_CALL places the call directly and is used only when CALL_PHONE is
                // granted. Otherwise ACTION_DIAL opens the dialer with the number filled in, which
                // needs no permission.
                intent.action = if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                // data is parsed as a URI as it stands, so the page must send the full form, for
                // example "tel:123".
                intent.data = Uri.parse(data)
                startActivity(intent)

            } }
        )
    }

    /**
     * Delivered on the main thread because loadUrl must run there. Being sticky, the last posted
     * MessageData also reaches the activity when it registers in onCreate. An empty url leaves the
     * WebView where it is.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun receiverMsg(msgData: MessageData) {
        if (msgData.url.length > 0) {
            home_webview.loadUrl(msgData.url)
        }

        Log.v(TAG, "receiverMsg is " + msgData.url)
    }

    @Throws(Exception::class)
    private fun initLocation() {
        //初始化client
        locationClient = AMapLocationClient(this)
        if (locationClient != null) {
            locationClient!!.setLocationListener(this)
        }
        //设置定位参数
        mLocationOption = AMapLocationClientOption()
        if (mLocationOption != null) {
            // 设置定位模式为高精度模式
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            // 设置是否优先返回GPS定位结果
            mLocationOption!!.setGpsFirst(true)
            //设置网络请求超时时间，单位是毫秒
            mLocationOption!!.setHttpTimeOut(6000);
            // 设置定位间隔，单位毫秒
            mLocationOption!!.setInterval(2000)
            //设置是否只定位一次
            mLocationOption!!.setOnceLocation(true);
        }
        if (locationClient != null) {
            locationClient!!.setLocationOption(mLocationOption)
        }
        // 启动定位
        if (locationClient != null) {
            locationClient!!.stopLocation()
        }
        if (locationClient != null) {
            locationClient!!.startLocation()
        }

    }

    private fun selectImagePhoto() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    Log.v(TAG,""+result?.get(0)?.path+" =="+result?.get(0)?.androidQToPath)
                    val path = result?.get(0)?.path
                    if (path != null) {
                        if (path.contains("content")) {
                            uploadImage(UpImageUrl, getFilePath(Uri.parse(path)));
                        }else{
                            uploadImage(UpImageUrl,path)
                        }
                    }


                }
                override fun onCancel() {
                    Log.v(TAG, "取消选择图片" )
                }
            })
    }

    /**
     * Looks up the MediaStore DATA column for the uri. It returns "" when the query gives no
     * cursor, no row or a null value. managedQuery ties the cursor's lifetime to this activity.
     */
    fun getFilePath(uri: Uri): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val actualimagecursor: Cursor = managedQuery(uri, proj, null, null, null) ?: return ""
        val actual_image_column_index: Int =
            actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        if (!actualimagecursor.moveToFirst()) return ""
        return actualimagecursor.getString(actual_image_column_index) ?: ""
    }

    private fun selectCameraImage() {
        // Same flow as selectImagePhoto, but the image comes from the camera instead of the
        // gallery.
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    Log.v(TAG,""+result?.get(0)?.path+" =="+result?.get(0)?.androidQToPath)
                    val path = result?.get(0)?.path
                    if (path != null) {
                        if (path.contains("content")) {
                            uploadImage(UpImageUrl, getFilePath(Uri.parse(path)));
                        }else{
                            uploadImage(UpImageUrl,path)
                        }
                    }
                }
                override fun onCancel() {
                    Log.v(TAG, "取消选择图片" )
                }
            })
    }




    @Throws(IOException::class, JSONException::class)
    fun uploadImage(url: String, imagePath: String?) {
        val file = File(imagePath)
        // 以 multipart 的 "file" 上传，token 放在请求头；结果由 UploadImageCallback 交给页面
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("image/*".toMediaType())).build()
        val request = Request.Builder().url(url).header("token", upImageToken).post(body).build()
        // enqueue runs the request on an OkHttp background thread, so UploadImageCallback must
        // switch back to the UI thread before it touches the WebView. Each upload creates its own
        // OkHttpClient.
        OkHttpClient().newCall(request).enqueue(UploadImageCallback(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 扫描二维码/条码回传
        if (requestCode == REQUEST_QRCODE) {
            if (resultCode == RESULT_OK) {
                if(data != null){

                    // A missing extra passes null to the page. A scan that ends without RESULT_OK
                    // answers nothing.
                    val num = data.getStringExtra("Scan_result")
                    if (callbackFunction != null) {
                        callbackFunction!!.onCallBack(num)
                    }
                    println("$TAG: $num")
                }else{
                    if (callbackFunction != null) {
                        callbackFunction!!.onCallBack("")
                    }
                    println("无返回扫码结果")
                }
            }
        }

        if (requestCode == REQUEST_CODE_ALBUM) {
            // Album results matter only while a WebView file chooser is waiting.
            if (uploadMessageAboveL == null) {
                return
            }
            // A cancelled pick answers null. The WebView needs its callback answered, even with
            // null, before it will open another file chooser.
            if (resultCode != Activity.RESULT_OK && uploadMessageAboveL != null) {
                uploadMessageAboveL!!.onReceiveValue(null)
                uploadMessageAboveL = null
            }
            if (resultCode == Activity.RESULT_OK) {
                var uriData: Uri? = null
                if (requestCode == REQUEST_CODE_ALBUM && data != null) {
                    uriData = data.data
                }
                val uris = arrayOf(uriData!!)
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL!!.onReceiveValue(uris)
                    // Clearing the field lets the next onShowFileChooser store a fresh callback.
                    uploadMessageAboveL = null
                }
            }
        }
    }


    /**
     * Each call turns on push debug mode and initializes push, then asks for coarse and fine
     * location. Granted sends "success" and then starts location; denied sends "false". An
     * exception from initLocation is only printed, so the page still sees "success".
     */
    private fun checkPermission(function: CallBackFunction){
        //调试--用debug模式
        JPushInterface.setDebugMode(true);
        //初始化Jpush
        JPushInterface.init(this);

        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION)
            .onGranted(object : Action<List<String>>{
                override fun onAction(permissions: MutableList<String>?) {
                    Log.v("kk","permission are allowed " + permissions);
                    function.onCallBack("success")
                    try {
                        initLocation()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
            .onDenied(object : Action<List<String>> {
                override fun onAction(permissions: MutableList<String>?) {
                    Log.v("kk","permission are not allowed. " + permissions);
                    function.onCallBack("false")
                }
            }).start();

    }




    override fun onLocationChanged(location: AMapLocation?) {
        if (null != location) {
            // An errorCode of 0 marks a successful fix. Both outcomes are only logged, and the
            // position is never sent to the page.
            if(location.errorCode == 0){
                //定位成功
                Log.v(TAG,"定位成功" +" 经度=" + location.longitude +" 纬度="+ location.latitude + " " + location.province
                        +   location.city + location.district +  location.address );
            }else {
                //定位失败
                Log.v(TAG,"定位失败" +" code=" + location.errorCode +" 错误信息:"+location.errorInfo+" 错误描述:" + location.locationDetail  );
            }
        }
    }



    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Back steps through the WebView's history first. Only when there is no history left does
        // the default handling run and leave the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && home_webview.canGoBack()) {
            // 如webview可以返回,则按返回键时执行webview的后退操作,否则继续
            home_webview.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so EventBus drops its reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    override fun onReq(p0: BaseReq?) {
        Log.v(TAG,"onReq is " + (p0!!.getType()))
        TODO("Not yet implemented")
    }

    override fun onResp(p0: BaseResp?) {
        Log.v(TAG,"onResp is " + (p0!!.getType()))
        TODO("Not yet implemented")
    }

}
