// Part of the stand-in for the game's native side: receives HostClientProxy's native call.
package game

import kr.co.sysavan.cocos2dx.common.HostClientProxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(HostClientProxy::class)
class ShadowHostClientProxy {
    @Implementation
    fun nativeSendMessageToClient(key: String?, msg: String?) =
        NativeGame.received("nativeSendMessageToClient", key, msg)
}
