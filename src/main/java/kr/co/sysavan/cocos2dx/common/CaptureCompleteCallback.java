package kr.co.sysavan.cocos2dx.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Queued callback that reports a capture result to native code. The id is the file name the game
 * gave to capture.
 */
public final class CaptureCompleteCallback extends Lambda<Unit> implements Function0<Unit> {
    public final boolean success;
    public final String path;
    public final String id;

    public CaptureCompleteCallback(String id, String path, boolean success) {
        super(0);
        this.id = id;
        this.success = success;
        this.path = path;
    }

    @Override
    public Unit invoke() {
        CameraProxy.nativeNotifyOnCameraProxyCaptureComplete(this.id, this.success, this.path);
        return Unit.INSTANCE;
    }
}
