/*
 * Shows a live camera preview inside a host ViewGroup, lets the user cycle through the device
 * cameras, and turns one shot into a rotated, cropped image file. init must run first: it stores
 * the host view and the crop rectangle, builds the camera order and sets the state to Previewing.
 * startCamera opens the selected camera, adds a fresh CameraPreviewView and keeps watching the
 * display rotation. capture walks the state from Previewing to TakingPicture to DoneTakingPicture.
 * startCamera, switchCamera and the rotation polling only act while the state is Previewing.
 * Camera status goes out through CameraProxy.notifyCameraProxyState.
 */
package kr.co.sysavan.cocos2dx.common

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.hardware.Camera
import android.os.Build
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import kr.co.sysavan.cocos2dx.common.CameraHelper.State.DoneTakingPicture
import kr.co.sysavan.cocos2dx.common.CameraHelper.State.Previewing
import kr.co.sysavan.cocos2dx.common.CameraHelper.State.TakingPicture
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.SSLogger
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraHelper {

/**
 * The open camera, or null while stopped. stopCamera releases it and clears it.
 */
var camera :Camera? = null

/**
 * Order in which switchCamera cycles through the cameras. init builds it, and
 * currentCameraIdsIndex points into it.
 */
var cameraIds = listOf<Int>()

var currentCameraInfo :Camera.CameraInfo? = null
var currentCameraIdsIndex = 0
/**
 * Display rotation as a Surface.ROTATION_* constant, not in degrees, recorded by setRotation. -1
 * means it has not been set yet.
 */
var cameraRotation = -1

enum class State {
Previewing,
TakingPicture,
DoneTakingPicture,
SavingPicture
}

/**
 * Only init sets this back to Previewing. After a capture, startCamera and switchCamera do nothing
 * until init runs again.
 */
var currentState :State = Previewing
internal var preview :CameraPreviewView? = null
/**
 * Held weakly. If the view is gone, startCamera builds no preview, and getDisplayRotation returns
 * 0 on API 30 and later.
 */
var surfacePlaceHolder :WeakReference<ViewGroup> = WeakReference(null)
/**
 * startCamera reads this when it builds the preview, so init must run before it.
 */
lateinit var rectFCamera :RectF

interface OnCaptureComplete {
    fun onCaptureComplete(success :Boolean, imgPath: String)
}

/**
 * Pairs a width with a height. swapIf swaps them for 90° and 270° rotations, so a size can move
 * between display axes and raw image axes.
 */
data class Size<T :Number>(val w: T, val h: T) {
    fun <R :Number> map(action: (T)-> R) :Size<R> = Size(action(w), action(h))
    fun swapIf(swap :Boolean) :Size<T> = if (swap) Size(h, w) else this
}


fun init(vg :ViewGroup, rectFCamera: RectF, frontFirst :Boolean) {
    fun gcd(a: Int, b: Int): Int = if (b != 0) gcd(b, a % b) else a
    fun lcm(a: Int, b: Int) = a * b / gcd(a, b)

    surfacePlaceHolder = WeakReference(vg)
    this.rectFCamera = RectF(rectFCamera)

    val nCam = Camera.getNumberOfCameras()
    val frontCameras = mutableListOf<Int>()
    val backCameras = mutableListOf<Int>()
    for (i in 0 until nCam) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(i, info)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            frontCameras.add(i)
        } else {
            backCameras.add(i)
        }
    }
    // When both kinds exist, front and back ids are repeated to their lcm and then alternated.
    // Example: front [1] and back [0,2] give lcm 2, so pairs (1,0) and (1,2), which become
    // [1,0,1,2], or [0,1,2,1] when frontFirst is false. currentCameraIdsIndex is left unchanged.
    cameraIds = if (frontCameras.isNotEmpty() && backCameras.isNotEmpty()) {
        lcm(frontCameras.size, backCameras.size).let { count ->
            (0 until count / frontCameras.size).map { frontCameras }.flatten()
                .zip((0 until count / backCameras.size).map { backCameras }.flatten())
                .let { if (frontFirst) it else it.map { pair -> pair.second to pair.first } }
                .map { listOf(it.first, it.second) }.flatten()
        }
    } else {
        listOf(frontCameras, backCameras).flatten()
    }

    currentState = Previewing
}

fun relayOnResume() {
    logger.debug("onResume()", null)
    startCamera()
}

val mainScope = MainScope()

/**
 * Checks the display rotation every 300 ms. It stops once the state leaves Previewing or the
 * camera closes. On a change it restarts the camera, and startCamera begins a new polling loop.
 */
private fun checkRotation() {
    if (currentState != Previewing || camera == null) return
    val rotation = getDisplayRotation()
    if (rotation != cameraRotation ) {
        stopCamera()
        startCamera()
    } else {
        mainScope.launch {
            delay(300)
            checkRotation()
        }
    }
}

// Downsamples so that the shorter side of the crop area is at most about 1024 pixels.
internal fun calcSamplingSize(imgData :ByteArray, isRotate90 :Boolean, sizeRate :Size<Float>) :Int {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    return runCatching {
        BitmapFactory.decodeByteArray(imgData, 0, imgData.size, options)
        // A failed bounds decode leaves outWidth unset. The exception is caught, and the method
        // returns sample size 1.
        if (options.outWidth <= 0) throw IllegalStateException()
        val size = Size(sizeRate.w, sizeRate.h).swapIf(isRotate90)
        // Example: a 4000×3000 image with a 0.5×0.5 crop gives min(2000, 1500) = 1500, and
        // (1500+1023)/1024 = 2.
        max(1, (min(options.outWidth * size.w, options.outHeight * size.h).toInt() + 1023) / 1024)
    }.getOrDefault(1)
}

// Decodes the source and creates the crop bitmap, retrying with a larger sample size on OutOfMemoryError.
internal fun createSrcAndCropBmp(imgData :ByteArray, sampling :Int, rectFCrop :RectF, displayRot :Int) :Pair<Bitmap?, Bitmap?> {
    val isRotate90 = setOf(90, 270).contains(displayRot)
    val sizeRate = Size(rectFCrop.width(), rectFCrop.height())
    var inSampleSize = sampling
    // Each OutOfMemoryError recycles the source bitmap and raises the sample size by 1, up to 128.
    // If every try fails, both bitmaps are null. Otherwise both are non-null.
    while (inSampleSize < 129) {
        var bmpSrc :Bitmap? = null
        val options = BitmapFactory.Options()
        options.inSampleSize = inSampleSize
        @Suppress("DEPRECATION")
        options.inPurgeable = false
        try {
            System.gc()
            // A null decode throws an NPE. It is not an OutOfMemoryError, so it reaches the
            // caller; in capture, runCatching absorbs it.
            bmpSrc = BitmapFactory.decodeByteArray(imgData, 0, imgData.size, options)!!
            val sizeBmp = Size(bmpSrc.width, bmpSrc.height).swapIf(isRotate90)
            // Example: a 2000×1500 bitmap at 90° becomes 1500×2000, and a 0.8×0.5 rate gives a
            // 1200×1000 crop.
            val sizeCrop = Size(sizeBmp.w.toFloat() * sizeRate.w, sizeBmp.h.toFloat() * sizeRate.h).map { it.toInt() }
            val bmpCrop = Bitmap.createBitmap(sizeCrop.w, sizeCrop.h, Bitmap.Config.RGB_565)
            logger.debug("crop = " + sizeCrop.w + " " + sizeCrop.h, null)
            if (bmpCrop != null) {
                drawCropBmp(bmpSrc, bmpCrop, rectFCrop, displayRot)
                return Pair(bmpSrc, bmpCrop)
            }
        } catch (e :OutOfMemoryError) {
            bmpSrc?.recycle()
        }
        inSampleSize++
    }
    return Pair(null, null)
}

private fun drawCropBmp(bmpSrc: Bitmap, bmpCrop: Bitmap, rectFCrop :RectF, displayRot :Int) {
    val isRotate90 = setOf(90, 270).contains(displayRot)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)

    val sizeBmp = Size(bmpSrc.width, bmpSrc.height).swapIf(isRotate90)
    val rectFCropInBmp = RectF(rectFCrop.left * sizeBmp.w,  rectFCrop.top * sizeBmp.h, rectFCrop.right * sizeBmp.w,  rectFCrop.bottom * sizeBmp.h)
    val rectFDstCrop = RectF(0f, 0f, bmpCrop.width * 1.0f, bmpCrop.height * 1.0f)
    // The pre* calls act on points in reverse of the written order. A front camera image is first
    // mirrored about its centre. The image is then centred on the origin, rotated by displayRot
    // and moved into the rotated frame. Last, setRectToRect maps the crop rectangle to the crop
    // bitmap.
    val matrix = Matrix()
    matrix.setRectToRect(rectFCropInBmp, rectFDstCrop, Matrix.ScaleToFit.FILL)
    matrix.preTranslate(sizeBmp.w / 2f, sizeBmp.h / 2f)
    matrix.preRotate(displayRot.toFloat())
    matrix.preTranslate(bmpSrc.width / -2f, bmpSrc.height / -2f)
    if (currentCameraInfo?.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        matrix.preScale(-1f, 1f, bmpSrc.width / 2f, 0f)
    }
    val canvasCrop = Canvas(bmpCrop)
    canvasCrop.drawBitmap(bmpSrc, matrix, paint)
}

private fun getDisplayRotation() :Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            surfacePlaceHolder.get()?.display?.rotation ?: 0
        } else {
            val wm = ApplicationHolder.sharedApplication.getSystemService<WindowManager>()!!
            @Suppress("DEPRECATION")
            wm.defaultDisplay.rotation
        }

private fun setRotation() {
    camera?.let { camera ->
        val displayRot = getDisplayRotation()
        // Converts the Surface constant to degrees. Any other value throws.
        val rot =  when (displayRot) {
            Surface.ROTATION_0 -> 0;
            Surface.ROTATION_90 -> 90;
            Surface.ROTATION_180 -> 180;
            Surface.ROTATION_270 -> 270
            else -> throw IllegalStateException()
        }
        currentCameraInfo?.let { cameraInfo ->
            val result = if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) (360 - (rot + cameraInfo.orientation) % 360) else (cameraInfo.orientation - rot + 360)
            camera.setDisplayOrientation(result % 360)
            cameraRotation = displayRot
            // In degrees. The preview uses it, and capture uses it to rotate and crop.
            displayOrientation = result % 360
        }

    }
}

fun capture(onCaptureComplete: OnCaptureComplete) {
    // The state guard stops a second capture while one is running.
    if (currentState != Previewing) return
    CameraProxy.notifyCameraProxyState(CameraProxy.CAMERAPROXY_STATE_WAITING_CAPTURE)
    currentState = TakingPicture
    mainScope.launch {
        // Any exception counts as failure. An empty path is reported with success false.
        val imgPath = runCatching { takePictureReal() }.getOrDefault("")
        currentState = DoneTakingPicture
        onCaptureComplete.onCaptureComplete(imgPath.isNotBlank(), imgPath)
    }
}

/**
 * Created on first access.
 */
internal val localFolder by lazy {
    File(ApplicationHolder.sharedApplication.filesDir, "temp_camera").apply { mkdirs() }
}

private suspend fun takePictureReal(): String = withContext(Dispatchers.Main) {
    // Suspends until the PictureCallback delivers the JPEG bytes. With no camera it resumes with
    // null right away.
    val capture = suspendCoroutine<ByteArray?> { cont ->
        camera?.takePicture(Camera.ShutterCallback { }, null, Camera.PictureCallback { data, _ ->
            cont.resume(data)
        }) ?: cont.resume(null)
    }

    withContext(Dispatchers.IO) {
        if (capture == null) {
            System.gc()
            return@withContext ""
        }

        val isRotate90 = setOf(90, 270).contains(displayOrientation)
        // captureRateRt is used as a fractional rectangle, multiplied by the bitmap size. It is
        // copied before use.
        val rectFCameraInFlash = RectF(preview?.captureRateRt)
        val sampling = calcSamplingSize(capture, isRotate90, Size(rectFCameraInFlash.width(), rectFCameraInFlash.height()))
        val (bmpPreview, bmpCrop) = createSrcAndCropBmp(capture, sampling, rectFCameraInFlash, displayOrientation)
        // The full source image replaces the live preview before the camera stops.
        withContext(Dispatchers.Main) {
            preview?.setImagePreview(bmpPreview)
            stopCamera()
        }
        // The .jpg suffix makes saveBitmapFile write JPEG.
        val filePath = if (bmpPreview != null) File(localFolder, "aniphoto_" + System.currentTimeMillis() + ".jpg").absolutePath else null

        val filePathRet =
                if (filePath != null && saveBitmapFile(bmpCrop!!, filePath)) {
                    bmpCrop.recycle()
                    filePath
                } else {
                    ""
                }
        System.gc()
        filePathRet
    }
}

var displayOrientation = 0

fun loadImage(isAsset :Boolean, imgPath :String) :Bitmap? {
    // Reopens the input on each try, and raises the sample size after every OutOfMemoryError with
    // no upper limit. Other exceptions, such as a missing file, are logged and return null.
    var inSampleSize = 1
    while(true) {
        try {
            val input = if (isAsset) ApplicationHolder.sharedApplication.assets.open(imgPath) else FileInputStream(File(imgPath))
            return input.use {
                val options = BitmapFactory.Options().apply { this.inSampleSize = inSampleSize }
                BitmapFactory.decodeStream(it, null, options)
            }
        } catch (e :OutOfMemoryError) {
            inSampleSize++
        } catch (e :Exception) {
            logger.error("", e)
            return null
        }
    }
}


fun relayOnPause() {
    stopCamera()
}

/**
 * This does not close the camera. Once mainScope is cancelled, later capture or polling launches
 * never run, so the helper cannot be reused.
 */
fun release(){
    preview?.setImagePreview(null)
    mainScope.cancel()
}

fun startCamera() {
    if (currentState != Previewing) return
    preview?.setImagePreview(null)
    // Every start replaces the host's children with a new preview view.
    surfacePlaceHolder.get()?.let { placeHolder ->
        placeHolder.removeAllViews()
        preview = CameraPreviewView(placeHolder.context, rectFCamera)
        placeHolder.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        CameraProxy.notifyCameraProxyState(CameraProxy.CAMERAPROXY_STATE_WAITING_START)
    }
    try {
        // An empty cameraIds list or a failed open lands in the catch below. There it is reported
        // as a permission error or an unknown error, depending on the CAMERA permission.
        val camId = cameraIds[currentCameraIdsIndex]
        camera = Camera.open(camId)
        currentCameraInfo = Camera.CameraInfo().apply { Camera.getCameraInfo(camId, this) }
        // setRotation must run before setCamera, because it sets displayOrientation.
        setRotation()
        preview?.setCamera(camera as Camera, displayOrientation)
        CameraProxy.notifyCameraProxyState(CameraProxy.CAMERAPROXY_STATE_READY)
        mainScope.launch {
            checkRotation()
        }
    } catch (e :Exception) {
        val type = when (ContextCompat.checkSelfPermission(
                ApplicationHolder.sharedApplication,
                Manifest.permission.CAMERA
        )) {
            PackageManager.PERMISSION_GRANTED -> CameraProxy.CAMERAPROXY_STATE_ERROR_UNKNOWN
            PackageManager.PERMISSION_DENIED -> CameraProxy.CAMERAPROXY_STATE_ERROR_ANDROID_PERMISSION_DENIED
            else -> throw IllegalStateException()
        }
        CameraProxy.notifyCameraProxyState(type)
    }
}

fun stopCamera() {

    // Reports NONE even when no camera was open. The preview is detached before the camera stops
    // and is released.
    CameraProxy.notifyCameraProxyState(CameraProxy.CAMERAPROXY_STATE_NONE)
    camera?.also {
        preview?.setCamera(null, 0)
        it.stopPreview()
        it.release()
    }
    camera = null
}

fun switchCamera() {
    if (cameraIds.size <= 1) {
        return
    }
    if (currentState == Previewing) {
        stopCamera()
        // Wraps around. Nothing happens unless the state is Previewing.
        currentCameraIdsIndex = (currentCameraIdsIndex + 1) % cameraIds.size
        startCamera()
    }
}

companion object {
    private val logger = SSLogger.getLogger{}

    /**
     * Writes PNG if the path ends in "png", otherwise JPEG at quality 85. If an exception is
     * thrown, the partial file is deleted and the result is false.
     */
    fun saveBitmapFile(bmp: Bitmap, path: String) :Boolean {
        logger.debug("saveBitmapFile :$path", null)
        val imageFile = File(path)
        return kotlin.runCatching {
            imageFile.outputStream().use { stream ->
                bmp.compress(if (path.endsWith("png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 85, stream)
            }
            logger.debug("saveBitmapFile finish", null)
        }.onFailure { t ->
            imageFile.delete()
            logger.error("saveBitmapFile failed.", t)
        }.isSuccess
    }
}
}
