/*
 * Immutable carrier of one gallery registration result, created by ScanCompletedListener and run
 * through CameraProxy.queueMessage; it maps the boolean to CameraProxy's result codes only when
 * run.
 */
package kr.co.sysavan.anicommon;

/**
 * Reports a gallery registration result to native code: SUCCESS or ERROR_UNKNOWN.
 */
final class RegisterPhotoAlbumResultTask implements Runnable {


    private final String path;
    private final boolean success;

    RegisterPhotoAlbumResultTask(String path, boolean success) {
        this.path = path;
        this.success = success;
    }

    public final void run() {
        CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete( this.path, this.success ? CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS : CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN );
    }
}
