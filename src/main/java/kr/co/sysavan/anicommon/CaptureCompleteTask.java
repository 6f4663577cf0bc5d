/*
 * Carries one capture result to nativeNotifyOnCameraProxyCaptureComplete; CaptureListener builds
 * it and queueMessage runs it, so the fields are fixed when the capture finishes.
 */
package kr.co.sysavan.anicommon;

final class CaptureCompleteTask implements Runnable {


    private final String jpgFileName;
    private final boolean success;
    private final String savedPath;

    public CaptureCompleteTask(String jpgFileName, boolean success, String savedPath) {
        this.jpgFileName = jpgFileName;
        this.success = success;
        this.savedPath = savedPath;
    }

    public final void run() {
        CameraProxy.nativeNotifyOnCameraProxyCaptureComplete( this.jpgFileName, this.success, this.savedPath );
    }
}
