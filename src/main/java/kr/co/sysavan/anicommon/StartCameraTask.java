/*
 * Main-thread task behind CameraProxy.startCamera that creates the one CameraHelper inside the
 * placeholder view. It initialises the helper with the rectangle and face setting stored by
 * initCamera, then resumes it. It does nothing when no placeholder exists.
 */
package kr.co.sysavan.anicommon;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

final class StartCameraTask implements Runnable {
    public static final StartCameraTask INSTANCE;

    public final void run() {
        Cocos2dxGLSurfaceView.setFormatTranslucent();
        ViewGroup vg = CameraProxy.placeHolder.get();
        if (vg != null) {
            // the camera must not be started twice
            if (CameraProxy.cameraHelper != null) {
                throw new IllegalStateException( "Check failed." );
            }

            CameraProxy.cameraHelper = new CameraHelper();
            CameraHelper helper = CameraProxy.cameraHelper;
            if (helper != null) {
                // Each start gets a new CaptureListener, which routes capture results to native
                // code.
                helper.init( vg, CameraProxy.gCameraRect, CameraProxy.gStartFaceCameraStart, new CaptureListener() );
            }

            CameraHelper resumedHelper = CameraProxy.cameraHelper;
            if (resumedHelper != null) {
                resumedHelper.relayOnResume();
            }
        }
    }

    static {
        INSTANCE = new StartCameraTask();
    }
}
