package kr.co.sysavan.cocos2dx.common

import kotlinx.coroutines.delay

// 1초 뒤 더보기 진입 메시지를 HostClientProxy 에 전달한다
internal suspend fun notifyMoreAppsEntered() {
    // This suspends, so cancelling the caller within the second drops the message.
    delay(1_000)
    HostClientProxy.onMessageFromClient("_moreapps_entered", null)
}
