/*
 * Takes a LogoutResult ordinal and, for any value except Cancel, including unknown ones, calls
 * logout(true) on the ready PurchaseSession.
 */
package kr.co.sysavan.cocos2dx.common

import kr.co.sysavan.pinkfongid.membership.data.LogoutResult
import membership.PurchaseSession

internal object LogoutResultHandler : (Int) -> Unit {
    override fun invoke(logoutResult: Int) {
        if (logoutResult != LogoutResult.Cancel.ordinal) {
            PurchaseSession.ensureReady().logout(true)
        }
    }
}
