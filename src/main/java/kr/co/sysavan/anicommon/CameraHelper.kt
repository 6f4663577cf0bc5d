/*
 * Wraps the legacy android.hardware.Camera API to show a live preview inside a host ViewGroup,
 * follow display rotation, capture a photo, crop it to the preview's capture rectangle, save it as
 * a JPEG and report the result through a listener. init chooses the camera and the output folder.
 * startCamera then builds a preview view, opens the camera, sets the display orientation and
 * starts a rotation poll. capture runs takePictureReal, whose picture callback decodes, crops and
 * saves the image, stops the camera and notifies the listener. The currentState field is shared by
 * every entry point and gates preview, capture and camera switching, so init must run before
 * startCamera and CameraProxy.gAppContext must already be set.
 */
package kr.co.sysavan.anicommon

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.hardware.Camera
import android.text.TextUtils
import android.util.Log
import android.view.Display
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * Holds one open camera at a time in the camera field, which startCamera, stopCamera, the rotation
 * poll and the picture callback all read and replace.
 */
class CameraHelper {
    @JvmField
    var cameraRotation = -1
    @JvmField
    var numberOfCameras = 0
    @JvmField
    var currentCameraId =0
    @JvmField
    var camera: Camera? = null
    /**
     * Replaced by a new CameraPreviewView on each startCamera call; the picture callback reads its
     * captureRateRt to crop.
     */
    private var preview: CameraPreviewView? = null
    @JvmField
    var rectFCamera: RectF?=null
    @JvmField
    var cameraHelperListener : OnCameraHelperListener?=null
    @JvmField
    var surfacePlaceHolder: ViewGroup? = null
    @JvmField
    var localFolder: File? = null
    @JvmField
    var currentCameraInfo: Camera.CameraInfo?=null
    @JvmField
	var currentState: State = State.Previewing
    @JvmField
	var displayOrientation = 0
    @JvmField
    var mCheckRotation : Runnable = object : Runnable {
        override fun run()
        {
            // 카메라 중지 상태라면 중단
            if( currentState != State.Previewing || camera == null ) return
            val display: Display = (CameraProxy.gAppContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val oldRotation: Int = cameraRotation
            val newRotation: Int =
                display.rotation
            if (oldRotation == newRotation) {
                // 회전되지 않았으면 0.3초 후에 다시 체크
                CameraProxy.gHandler.postDelayed(this, 300)
            } else {
                // 회전된 경우 카메라를 다시 시작
                stopCamera()
                startCamera()
            }
        }
    }
    /**
     * Combines the display rotation with the sensor orientation. Back camera with sensor 90 and
     * ROTATION_90: 90 - 90 + 360 = 360, % 360 = 0. Front camera with sensor 270 and ROTATION_0:
     * 270, then (360 - 270) % 360 = 90, undoing the mirror.
     */
    private fun setRotation()
    {
        if( camera != null ) {
            val display: Display = (CameraProxy.gAppContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val rotation: Int = display.rotation // 화면 회전 값: Surface.ROTATION_0 ~ Surface.ROTATION_270

            var degrees = 0
            when (rotation) {
                Surface.ROTATION_0 -> degrees = 0
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }

            // Without camera info nothing is set and cameraRotation keeps its old value.
            val info = currentCameraInfo
            if( info != null ) {
                var result: Int
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (info.orientation + degrees) % 360
                    result = (360 - result) % 360 // compensate the mirror
                } else {  // back-facing
                    result = info.orientation - degrees + 360
                    result %= 360
                }

                camera?.setDisplayOrientation(result)
                // Storing the rotation is what lets mCheckRotation notice the next change.
                cameraRotation = rotation
                displayOrientation = result
            }
        }
    }
    /**
     * Any existing file with the requested name is deleted first. The picture callback runs
     * decoding, cropping and saving inside runBlocking, so the callback's thread stays blocked
     * until the saved path is known.
     */
    private fun takePictureReal(fileName: String)
    {
        // 이전 출력 파일 미리 삭제
        val destFile = File(localFolder, fileName)
        destFile.delete()

        if( camera != null ) {
            camera?.takePicture(Camera.ShutterCallback { }, null, object : Camera.PictureCallback {
                override fun onPictureTaken(data: ByteArray?, cam: Camera?) {
                    runBlocking {
                        val jobPromiseStr = async<String> {
                            if (data != null) {
                                Log.d(
                                    TAG,
                                    "onPictureTaken datalen=" + data.size
                                )
                            }

                            // 프리뷰를 만든다.
                            // 카메라앱에서 크롭부분과 해상도를 맞춰주기위해서 원본을 우선 비트맵으로 불러온다.
                            val captureRect = RectF(preview?.captureRateRt)
                            // Width and height of the capture rectangle, which the code multiplies
                            // by image dimensions, so they act as fractions of the image.
                            var rateWidth = captureRect.width()
                            var rateHeight = captureRect.height()

                            // 90, 270도가 되면 보여진 화면과 실제이미지가 가로/세로반전된다.
                            val needsReversal =
                                displayOrientation == 90 || displayOrientation == 270
                            // At 90 or 270 degrees the JPEG lies sideways relative to the screen.
                            // For example, screen fractions 0.6 wide by 0.8 high become 0.8 and
                            // 0.6 against the sensor-oriented image.
                            if (needsReversal) {
                                val tmp = rateWidth
                                rateWidth = rateHeight
                                rateHeight = tmp
                            }

                            var sampleSize = 1

                            // 크롭될 영역의 짧은 변 기준 1024 단위로 축소율을 정한다.
                            var decodedImageBmp: Bitmap? = null
                            var croppedTempBmp: Bitmap? = null
                            if (data != null) {
                                // 비트맵이 크면 메모리를 차지하므로 최대한 적은 크기를 디코딩하기 위한 작업
                                val opt = BitmapFactory.Options()
                                opt.inJustDecodeBounds = true
                                try {
                                    BitmapFactory.decodeByteArray(data, 0, data.size, opt)
                                    // A failed bounds decode leaves outWidth at 0 or below,
                                    // keeping sampleSize at 1.
                                    if (opt.outWidth > 0) {
                                        val aw =
                                            (opt.outWidth * rateWidth).toInt()
                                        val bh =
                                            (opt.outHeight * rateHeight).toInt()
                                        val sizeFactor = min(
                                            aw,
                                            bh
                                        )
                                        // Rounds up so the crop's short side ends near 1024 pixels
                                        // or less. For a 4000x3000 JPEG with fractions 0.5 and
                                        // 0.75: aw 2000, bh 2250, min 2000, (2000 + 1023) / 1024 =
                                        // 2.
                                        sampleSize = max(1, (sizeFactor + 1023) / 1024)
                                    }
                                } catch (e: Exception) {
                                }
                                // Retry loop: OutOfMemoryError raises sampleSize by one and
                                // recycles partial bitmaps. Any other exception exits with both
                                // results still null.
                                while (true) {
                                    val option = BitmapFactory.Options()
                                    option.inSampleSize = sampleSize // 축소화율, 2 = 1/2축소, 4 = 1/4축소로 만들어진다.(속도향상)
                                    option.inPurgeable = false
                                    var decodedTry: Bitmap? = null
                                    var croppedTry: Bitmap? = null
                                    try {
                                        System.gc()
                                        decodedTry =
                                            BitmapFactory.decodeByteArray(data, 0, data.size, option)
                                        if (decodedTry != null) {
                                            // 사이즈변경을 위한작업
                                            val croppedWidth =
                                                (decodedTry.width * rateWidth).toInt()
                                            val croppedHeight =
                                                (decodedTry.height * rateHeight).toInt()
                                            try {
                                                // Creates the crop in screen orientation. A
                                                // 2000x1500 decode with swapped fractions 0.8 and
                                                // 0.6 gives croppedWidth 1600 and croppedHeight 900,
                                                // so a 900x1600 portrait bitmap at 90 degrees.
                                                croppedTry = if (needsReversal) {
                                                    Bitmap.createBitmap(
                                                        croppedHeight,
                                                        croppedWidth,
                                                        Bitmap.Config.RGB_565
                                                    )
                                                } else {
                                                    Bitmap.createBitmap(
                                                        croppedWidth,
                                                        croppedHeight,
                                                        Bitmap.Config.RGB_565
                                                    )
                                                }
                                            } catch (e: Exception) {
                                                croppedTry = null
                                            }
                                            if (croppedTry != null) {
                                                try {
                                                    val sizeStr = String.format(
                                                        "crop = %d %d",
                                                        croppedWidth,
                                                        croppedHeight
                                                    )
                                                    Log.d(TAG, sizeStr)
                                                } catch (e: Exception) {
                                                }
                                            }
                                        }
                                        // If decoding returned null, both results stay null and
                                        // the save below reports failure.
                                        decodedImageBmp = decodedTry
                                        croppedTempBmp = croppedTry
                                        break
                                    } catch (e: OutOfMemoryError) {
                                        // 메모리 부족시 축소율을 높여서 다시 시도
                                        sampleSize++
                                        croppedTry?.recycle()
                                        decodedTry?.recycle()
                                    } catch (e: Exception) {
                                        break
                                    }
                                }
                            }
                            // The preview receives the whole decoded image, not the crop.
                            var imgPreview: Bitmap? = null
                            if (decodedImageBmp != null) {
                                imgPreview = decodedImageBmp
                            }
                            // 프리뷰 생성
                            CameraProxy.gHandler.post {
                                preview?.setImagePreview(imgPreview)

                                // 프리뷰를 설정하고 카메라를 중지한다.
                                stopCamera()
                            }

                            // crop된 이미지로 변경
                            if (croppedTempBmp != null && decodedImageBmp != null) {
                                val p = Paint(
                                    Paint.ANTI_ALIAS_FLAG
                                            or Paint.FILTER_BITMAP_FLAG
                                            or Paint.DITHER_FLAG
                                )
                                val c = Canvas(croppedTempBmp)

                                // crop시 개수수정 및 기기별 그려지는 화면의 배율과 실제 내부비츠값과 차이가 있어서, 아래와같은 변경이 필요함.
                                var iWidthTmp = decodedImageBmp.width
                                var iHeightTmp = decodedImageBmp.height
                                if (needsReversal) {
                                    val tmp = iWidthTmp
                                    iWidthTmp = iHeightTmp
                                    iHeightTmp = tmp
                                }

                                // 배경을 적용한다.
                                val offsetX = (iWidthTmp * captureRect.left).toInt()
                                val offsetY = (iHeightTmp * captureRect.top).toInt()
                                // Source and destination have equal size, so setRectToRect reduces
                                // to a translation by minus the offset.
                                val rtSrc = RectF(
                                    offsetX.toFloat(), offsetY.toFloat(),
                                    (offsetX + croppedTempBmp.width).toFloat(), (offsetY + croppedTempBmp.height).toFloat()
                                )
                                val rtDst = RectF(0f, 0f, croppedTempBmp.width.toFloat(), croppedTempBmp.height.toFloat())
                                val matBackground = Matrix()
                                matBackground.setRectToRect(rtSrc, rtDst, Matrix.ScaleToFit.FILL)

                                // 화면과 동일하게 보여주기 위해서는 회전/미러링을 계산해서 적용해야함.
                                matBackground.preTranslate(
                                    (iWidthTmp / 2).toFloat(),
                                    (iHeightTmp / 2).toFloat()
                                )
                                matBackground.preRotate(displayOrientation.toFloat())
                                matBackground.preTranslate(
                                    (-decodedImageBmp.width / 2).toFloat(),
                                    (-decodedImageBmp.height / 2).toFloat()
                                )
                                if (currentCameraInfo?.facing ==
                                    Camera.CameraInfo.CAMERA_FACING_FRONT
                                ) {
                                    // Flips horizontally about the decoded bitmap's vertical
                                    // centre line, matching the mirrored front-camera preview.
                                    matBackground.preScale(
                                        -1f,
                                        1f,
                                        decodedImageBmp.width / 2.0f,
                                        0f
                                    )
                                }
                                // Pixels falling outside croppedTempBmp are clipped, which
                                // performs the crop.
                                c.drawBitmap(decodedImageBmp, matBackground, p)
                            }

                            // 크롭된 파일을 저장하자
                            val strTime = String.format("aniphoto_%d.jpg", System.currentTimeMillis())
                            var savedPath = File(
                                localFolder,
                                strTime
                            ).absolutePath
                            // An empty path marks failure for the listener.
                            if (croppedTempBmp != null) {
                                val r = saveBitmapFile(croppedTempBmp, savedPath)
                                if (!r) {
                                    savedPath = ""
                                }
                            } else {
                                savedPath = ""
                            }
                            // The crop is recycled once saved; the decoded bitmap is not recycled
                            // here because it was handed to the preview.
                            if (croppedTempBmp != null) {
                                croppedTempBmp.recycle()
                            }
                            System.gc()

                            savedPath
                        }
                        // The async job runs on runBlocking's own thread, so this waits for the
                        // block above to finish.
                        val strFinalPath = jobPromiseStr.await()
                        // Blocks further captures and startCamera until
                        // setCurrentState(Previewing) is called.
                        currentState = State.DoneTakingPicture
                        val bSuccess = strFinalPath.isNotEmpty()
                        cameraHelperListener?.onCaptureComplete(
                            fileName, bSuccess, if (bSuccess) strFinalPath else ""
                        )
                    }
                }
            })
        } else {
            // With no camera, the state is returned to Previewing so capture can be retried, and
            // the listener is told of the failure synchronously.
            currentState = State.Previewing
            cameraHelperListener?.onCaptureComplete(fileName, false, "")
        }
    }
    /**
     * Ignored unless Previewing, so a second call during a capture does nothing; an empty name
     * becomes tempSavedCamera.jpg.
     */
    fun capture(fileName: String)
    {
        if( currentState != State.Previewing ) return
        CameraProxy.notifyCameraProxyState(CameraProxy.CAMERAPROXY_STATE_WAITING_CAPTURE)

        // picture capture 시작
        currentState = State.TakingPicture
        takePictureReal(if (TextUtils.isEmpty(fileName)) "tempSavedCamera.jpg" else fileName)
    }
    /**
     * Must run before startCamera; it selects the camera id and creates the output folder.
     */
    fun init(holder: ViewGroup, rt: RectF?, bFront: Boolean, listener: OnCameraHelperListener)
    {
        surfacePlaceHolder = holder
        cameraHelperListener = listener
        rectFCamera = RectF(rt)
        numberOfCameras = Camera.getNumberOfCameras()
        currentCameraId = 0
        for( i in 0 until numberOfCameras ) {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(i, cameraInfo)
            // For example, with cameras [back, front] and bFront true, id 1 is chosen.
            if( (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && bFront) || (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !bFront) ) {
                currentCameraId = i
                break
            }
        }
        currentState = State.Previewing
        localFolder = File(surfacePlaceHolder!!.context.filesDir, "temp_camera")
        localFolder?.mkdirs()
    }
    /**
     * Decodes from assets or a file path, raising inSampleSize by one after each OutOfMemoryError.
     * Returns null for a null path, before init, or on IOException; decodeStream itself may also
     * return null.
     */
    fun loadImage(isAssets:Boolean, path:String?): Bitmap?
    {
        if (path == null) {
            return null
        }

        // 원본 이미지로부터 충분히 작은 이미지를 얻도록 해상도 조절
        var imageScale = 1
        while (true) {
            val opts = BitmapFactory.Options()
            opts.inSampleSize = imageScale
            var inputStream: InputStream? = null

            // 초기화 되지 않은 상태라면 취소
            if (surfacePlaceHolder == null) {
                return null
            }

            // 이미지 파일 열기
            try {
                inputStream = if (isAssets) {
                    surfacePlaceHolder?.context?.assets?.open(path)
                } else {
                    FileInputStream(path)
                }
                // 이미지 파일 읽기
                return BitmapFactory.decodeStream(inputStream, null, opts)
            } catch (e: IOException) {
                // 이미지 파일 읽기에 실패한 경우
                Log.e(TAG, "", e)
                return null
            } catch (e: OutOfMemoryError) {
                // 메모리 부족한 경우 이미지 해상도를 축소
                imageScale++
            } finally {
                // Runs on both the return and the retry paths, so each attempt reopens the stream
                // from the start.
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                }
            }
        }
    }

    /**
     * Lifecycle relay: releases the camera while paused.
     */
    fun relayOnPause() {
        stopCamera()
    }
    /**
     * Reopens the camera, which only happens while the state is Previewing.
     */
    fun relayOnResume() {
        Log.i(TAG, "onResume()")

        startCamera()
    }

    // 사용 후 해제가 필요
    fun release() {
        // Clears only the preview image; the camera is closed by stopCamera.
        preview?.setImagePreview(null)
    }
    /**
     * Used to return to Previewing after a capture so startCamera works again.
     */
    fun setCurrentState(state: State) {
        currentState = state
    }
    /**
     * Each call builds a new preview view and replaces all of the host's children with it.
     */
    fun startCamera() {
        if (currentState  != State.Previewing) {
            return
        }
        preview?.setImagePreview(null)
        if (CameraProxy.gAppContext != null && rectFCamera != null) {
            preview = CameraPreviewView(CameraProxy.gAppContext!!, rectFCamera!!)
        }
        surfacePlaceHolder?.let {
            it.removeAllViews()
            it.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            CameraProxy.notifyCameraProxyState(CameraProxy.CAMERAPROXY_STATE_WAITING_START)
        }
        try {
            // 카메라를 열고
            camera = Camera.open(currentCameraId)
            currentCameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(currentCameraId, currentCameraInfo)
            setRotation()

            // camera is non-null here because open succeeded.
            preview?.setCamera(camera!!, displayOrientation)
            CameraProxy.notifyCameraProxyState(CameraProxy.CAMERAPROXY_STATE_READY)
            // Starts the rotation poll for this session.
            CameraProxy.gHandler.post(mCheckRotation)
        } catch (e: Exception) {
            // 에러발생시
            // 카메라 접근 권한 확인
            val hasCameraPermission = ContextCompat.checkSelfPermission(CameraProxy.gAppContext!!, android.Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_DENIED
            // Reports a permission error only when CAMERA is denied, otherwise an unknown error.
            CameraProxy.notifyCameraProxyState(
                if (hasCameraPermission) CameraProxy.CAMERAPROXY_STATE_ERROR_UNKNOWN else CameraProxy.CAMERAPROXY_STATE_ERROR_ANDROID_PERMISSION_DENIED
            )
        }
    }
    /**
     * Always reports state NONE; when camera is already null only that report happens. The preview
     * is detached before stopPreview and release.
     */
    fun stopCamera() {
        CameraProxy.notifyCameraProxyState(CameraProxy.CAMERAPROXY_STATE_NONE)
        if (camera != null) {
            preview?.setCamera(null, 0)
            camera?.stopPreview()
            camera?.release()
        }
        camera = null
    }
    /**
     * Ignored with a single camera or outside Previewing. Otherwise ids cycle, so with 3 cameras
     * id 2 moves to 0.
     */
    fun switchCamera() {
        if (numberOfCameras == 1) {
            return
        }
        if (currentState == State.Previewing) {
            stopCamera()
            currentCameraId = (currentCameraId + 1) % numberOfCameras
            startCamera()
        }
    }
    /**
     * Receives success with the saved path, or false with an empty path.
     */
    interface OnCameraHelperListener {
        fun onCaptureComplete(
            fileName: String?,
            success: Boolean,
            filePath: String?
        )
    }

    enum class State {
        Previewing,
        TakingPicture,
        DoneTakingPicture,
        SavingPicture
    }

    companion object {
        const val TAG = "CameraHelper"
        /**
         * Writes PNG when the name ends in "png", else JPEG at quality 85. Returns true only when
         * close succeeds, and deletes the file otherwise.
         */
        private fun saveBitmapFile(bmpSrc: Bitmap?, createFile: String): Boolean {
            Log.d(TAG, "saveBitmapFile :$createFile")
            var bRet = false
            val fos =
                try {
                    val fileStream = FileOutputStream(
                        createFile
                    )
                    BufferedOutputStream(fileStream)
                } catch (e: Exception) {
                    Log.e(TAG, "", e)
                    null
                }
            if (fos != null) {
                try {
                    if( bmpSrc != null ) {
                        bmpSrc.compress(
                            if (createFile.endsWith("png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                            85,
                            fos
                        )
                    }
                    try {
                        fos.close()
                        bRet = true
                    } catch (e: IOException) {
                    }
                } catch (e1: Exception) {
                    Log.e(TAG, "", e1)
                    try {
                        fos.close()
                    } catch (e: IOException) {
                    }
                } catch (t: Throwable) {
                    try {
                        fos.close()
                    } catch (e: IOException) {
                    }
                    throw t
                }
            }
            Log.d(TAG, "saveBitmapFile finish")
            // Removes any partly written file so no broken image is left behind.
            if (!bRet) {
                //생성된 파일이 있어도 삭제!!
                val file = File(createFile)
                file.delete()
            }
            return bRet
        }
    }
}
