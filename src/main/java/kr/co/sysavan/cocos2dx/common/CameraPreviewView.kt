/*
 * A camera preview layer: a SurfaceView shows the live picture, an ImageView above it shows a
 * captured still, and the crop frame is drawn over both. The preview starts only once both a
 * camera and a created surface are present, whichever arrives second.
 */
package kr.co.sysavan.cocos2dx.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The camera's picture filling the place holder, with the crop frame [rectFCamera] (in this view's
 * pixels) drawn over it. After a capture the still picture is shown in place of the live one.
 */
internal class CameraPreviewView(context: Context, private val rectFCamera: RectF) : FrameLayout(context), SurfaceHolder.Callback {
    private val surfaceView = SurfaceView(context)
    /**
     * FIT_XY stretches the still over the full view, like the live picture, so the crop fractions
     * fit it too.
     */
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.WHITE
    }
    private var camera: Camera? = null
    private var surfaceReady = false

    /** The crop frame as fractions of the picture, which fills this view. */
    val captureRateRt: RectF
        get() = RectF(rectFCamera.left / width, rectFCamera.top / height, rectFCamera.right / width, rectFCamera.bottom / height)

    init {
        setWillNotDraw(false)
        surfaceView.holder.addCallback(this)
        addView(surfaceView, MATCH_PARENT, MATCH_PARENT)
        // Added second, so the still draws over the live picture; with no bitmap it draws nothing
        // and the preview shows through.
        addView(imageView, MATCH_PARENT, MATCH_PARENT)
    }

    /** The camera's preview starts once the surface exists; null detaches it. */
    fun setCamera(camera: Camera?, displayOrientation: Int) {
        this.camera = camera
        // If the surface is not created yet, surfaceCreated starts the preview later.
        if (camera != null && surfaceReady) startPreview(camera)
    }

    fun setImagePreview(bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    private fun startPreview(camera: Camera) {
        camera.setPreviewDisplay(surfaceView.holder)
        camera.startPreview()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        camera?.let { startPreview(it) }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after the children, so the frame sits on top. captureRateRt divides this same rect
        // by the view's size; e.g. left 100 in a view 1000 pixels wide gives 0.1.
        canvas.drawRect(rectFCamera, framePaint)
    }
}
