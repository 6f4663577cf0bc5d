/*
 * Turns a shared push-enabled flag on or off, forwards badge counts, and registers the push
 * service from a coroutine on the Cocos2dx activity's lifecycle scope.
 */
package kr.co.sysavan

import androidx.annotation.AnyThread
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.cocos2dx.lib.Cocos2dxActivity
import kr.co.sysavan.evvivel.EvviVel
import evvivel.PushSettings

object SSGamePush {
    @JvmStatic
    fun registerPush() {
        PushSettings.pushEnabled.set(true)
    }

    @JvmStatic
    fun unregisterPush() {
        PushSettings.pushEnabled.set(false)
    }

    @AnyThread
    private fun getMainScope(): CoroutineScope? = Cocos2dxActivity.getActivity()?.lifecycleScope

    @JvmStatic
    fun registerServiceAtFirstTime() {
        getMainScope()?.launch {
            // The activity is read again inside the coroutine, so registration is skipped if it is
            // gone by the time the block runs.
            val activity = Cocos2dxActivity.getActivity() ?: return@launch
            EvviVel.registerService(activity)
        }
    }

    @JvmStatic
    fun setBadgeCnt(count: Int) {
        EvviVel.setBadgeCount(count)
    }
}
