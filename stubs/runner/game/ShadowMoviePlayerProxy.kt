// Part of the stand-in for the game's native side: receives MoviePlayerProxy's native calls.
package game

import kr.co.sysavan.cocos2dx.common.MoviePlayerProxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Logs each MoviePlayerProxy native call to NativeGame; a screenshot logs only its byte length, or
 * null.
 */
@Implements(MoviePlayerProxy::class)
class ShadowMoviePlayerProxy {
    @Implementation
    fun nativeNotifyOnPlayingInfo(isPlay: Boolean, currentTime: Int, duration: Int) =
        NativeGame.received("nativeNotifyOnPlayingInfo", isPlay, currentTime, duration)

    @Implementation
    fun nativeNotifyOnPrepareComplete(isCoreLoadingDone: Boolean, currentTime: Int, duration: Int) =
        NativeGame.received("nativeNotifyOnPrepareComplete", isCoreLoadingDone, currentTime, duration)

    @Implementation
    fun nativeNotifyOnMoviePlayerComplete() = NativeGame.received("nativeNotifyOnMoviePlayerComplete")

    @Implementation
    fun nativeNotifyOnMoviePlayerError() = NativeGame.received("nativeNotifyOnMoviePlayerError")

    @Implementation
    fun nativeNotifyOnScreenShotReceived(pixels: ByteArray?) =
        NativeGame.received("nativeNotifyOnScreenShotReceived", pixels?.size)
}
