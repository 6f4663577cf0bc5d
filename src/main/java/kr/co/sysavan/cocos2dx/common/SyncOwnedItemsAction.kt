/*
 * No-argument callback that syncs owned items without showing an indicator.
 */
package kr.co.sysavan.cocos2dx.common

internal object SyncOwnedItemsAction : () -> Unit {
    override fun invoke() {
        MembershipProxy.syncOwnedItems(false)
    }
}
