/*
 * Wraps an album registration result so it can run later as a Function0: invoke maps registered
 * true to SUCCESS (0) and false to ERROR_UNKNOWN (2), then calls CameraProxy's native album
 * notify.
 */
package kr.co.sysavan.cocos2dx.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PhotoAlbumCompleteCallback extends Lambda<Unit> implements Function0<Unit> {
    public final String path;
    public final boolean registered;

    public PhotoAlbumCompleteCallback(String path, boolean registered) {
        super(0);
        this.path = path;
        this.registered = registered;
    }

    @Override
    public Unit invoke() {
        CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(this.path, this.registered ? CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS : CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN);
        return Unit.INSTANCE;
    }
}
