package kr.co.sysavan

import android.os.Bundle
import java.lang.ref.WeakReference
import kr.co.sysavan.cocos2dx.common.CameraProxy
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate
import org.cocos2dx.lib.Cocos2dxActivity

/** The engine activity with what SSGameLibActivity sets up for the permission and camera jobs. */
class GameTestActivity : Cocos2dxActivity() {
    val permissionDelegate = SSPermissionActivityResultDelegate(activityResultRegistry).also { it.register(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CameraProxy.setPlaceHolder(mSurfaceViewPlaceHolder)
        SSGamePermission.permissionDelegate = WeakReference(permissionDelegate)
    }
}
