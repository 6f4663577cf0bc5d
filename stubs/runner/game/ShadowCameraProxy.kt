// Part of the stand-in for the game's native side: receives CameraProxy's native calls.
package game

import kr.co.sysavan.cocos2dx.common.CameraProxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Logs each CameraProxy native notification and its arguments to NativeGame instead of native
 * code.
 */
@Implements(CameraProxy::class)
class ShadowCameraProxy {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeNotifyOnCameraProxyState(state: Int) = NativeGame.received("nativeNotifyOnCameraProxyState", state)

        @JvmStatic
        @Implementation
        fun nativeNotifyOnCameraProxyCaptureComplete(id: String?, success: Boolean, path: String?) =
            NativeGame.received("nativeNotifyOnCameraProxyCaptureComplete", id, success, path)

        @JvmStatic
        @Implementation
        fun nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(path: String?, result: Int) =
            NativeGame.received("nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete", path, result)
    }
}
