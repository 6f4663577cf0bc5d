// Part of the stand-in for the game's native side: receives SSGameContentProxy's native callback.
package game

import kr.co.sysavan.SSGameContentProxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SSGameContentProxy::class)
class ShadowSSGameContentProxy {
    @Implementation
    fun onSSGameContentProxyDownloadState(url: String, downloadedSize: Long, contentSize: Long, stateCode: Int) =
        NativeGame.received("onSSGameContentProxyDownloadState", url, downloadedSize, contentSize, stateCode)
}
