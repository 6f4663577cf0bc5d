// Part of the stand-in for the game's native side: receives MembershipProxy's native calls.
package game

import kr.co.sysavan.cocos2dx.common.MembershipProxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Logs each MembershipProxy native call and its arguments to NativeGame, not native code.
 */
@Implements(MembershipProxy::class)
class ShadowMembershipProxy {
    @Implementation
    fun nativeSetServiceAvailable(enabled: Boolean) = NativeGame.received("nativeSetServiceAvailable", enabled)

    @Implementation
    fun nativeSendMembershipResult(type: Int, message: String, success: Boolean) =
        NativeGame.received("nativeSendMembershipResult", type, message, success)

    @Implementation
    fun nativeSendOwnedItems(type: Int, itemList: ArrayList<String>, existsItem: Boolean) =
        NativeGame.received("nativeSendOwnedItems", type, itemList, existsItem)
}
