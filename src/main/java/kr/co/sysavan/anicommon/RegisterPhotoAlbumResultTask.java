package kr.co.sysavan.anicommon;

/**
 * Reports a gallery registration result to native code: 0 on success, 2 otherwise.
 */
final class RegisterPhotoAlbumResultTask implements Runnable {


    private final String path;
    private final boolean success;

    RegisterPhotoAlbumResultTask(String path, boolean success) {
        this.path = path;
        this.success = success;
    }

    public final void run() {
        CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete( this.path, this.success ? 0 : 2 );
    }
}
