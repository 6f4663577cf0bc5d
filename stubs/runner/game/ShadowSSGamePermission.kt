// Part of the stand-in for the game's native side: receives SSGamePermission's native call.
package game

import kr.co.sysavan.SSGamePermission
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SSGamePermission::class)
class ShadowSSGamePermission {
    @Implementation
    fun nativeRequestPermissionResult(requestCode: Int, isGranted: Boolean, hasPermanentlyDisallowed: Boolean) =
        NativeGame.received("nativeRequestPermissionResult", requestCode, isGranted, hasPermanentlyDisallowed)
}
