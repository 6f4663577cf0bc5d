/*
 * Handles each login result: success resyncs owned items without an indicator, a non-silent
 * failure with a message shows a long toast on the main thread, and every result then goes to
 * MembershipProxy.
 */
package kr.co.sysavan.cocos2dx.common

import android.widget.Toast
import auth.PinkfongID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.sysavan.sscore.ApplicationHolder

internal object AuthResultHandler : (PinkfongID.AuthResult) -> Unit {
    override fun invoke(it: PinkfongID.AuthResult) {
        if (it.success) {
            MembershipProxy.syncOwnedItems(false)
        } else {
            val exception = it.message()
            if (!it.silent && !exception.isNullOrEmpty()) {
                ApplicationHolder.appScope.launch(Dispatchers.Main) {
                    Toast.makeText(ApplicationHolder.sharedApplication, exception, Toast.LENGTH_LONG).show()
                }
            }
        }
        MembershipProxy.authenticationResult(it)
    }
}
