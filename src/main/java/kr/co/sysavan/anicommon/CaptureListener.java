/*
 * Forwards CameraHelper's capture result through CameraProxy.queueMessage; the result is dropped
 * when no queue is set.
 */
package kr.co.sysavan.anicommon;

public final class CaptureListener implements CameraHelper.OnCameraHelperListener {

    public void onCaptureComplete(String jpgFileName, boolean success, String savedPath) {
        if (CameraProxy.queueMessage != null) {
            CameraProxy.queueMessage.run( new CaptureCompleteTask( jpgFileName, success, savedPath ) );
        }
    }
}
