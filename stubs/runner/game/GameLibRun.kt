// Part of the test harness, for runs of the permission and camera calls made before GameActivity
// is in the build: `call game.GameLibRun.foreground` starts an engine activity that gives the camera
// its place holder and SSGamePermission its delegate, as SSGameLibActivity does.
package game

import android.os.Bundle
import java.lang.ref.WeakReference
import kr.co.sysavan.SSGamePermission
import kr.co.sysavan.cocos2dx.common.CameraProxy
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate
import org.cocos2dx.lib.Cocos2dxActivity
import org.robolectric.Robolectric

object GameLibRun {
    class EngineActivity : Cocos2dxActivity() {
        val permissionDelegate = SSPermissionActivityResultDelegate(activityResultRegistry).also { it.register(this) }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            CameraProxy.setPlaceHolder(mSurfaceViewPlaceHolder)
            SSGamePermission.permissionDelegate = WeakReference(permissionDelegate)
        }
    }

    @JvmStatic
    fun foreground() {
        Robolectric.buildActivity(EngineActivity::class.java).setup()
    }
}
