/*
 * Main-thread task behind CameraProxy.switchFace; it switches the running camera, or does nothing
 * when none is started.
 */
package kr.co.sysavan.anicommon;

final class SwitchFaceTask implements Runnable {
    public static final SwitchFaceTask INSTANCE;

    public final void run() {
        CameraHelper helper = CameraProxy.cameraHelper;
        if (helper != null) {
            helper.switchCamera();
        }

    }

    static {
        INSTANCE = new SwitchFaceTask();
    }
}
