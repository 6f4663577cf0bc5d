/*
 * Checks both directions of HostClientProxy. A client message reaches the listener as a key and a
 * message after the main looper runs, and a host message becomes a nativeSendMessageToClient call.
 */
package kr.co.sysavan.cocos2dx.common

import game.NativeGame
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HostClientProxyTest {
    @Test
    fun messagesGoBothWays() {
        val received = mutableListOf<String>()
        HostClientProxy.INSTANCE.setListener { key, msg -> received += "$key=$msg" }
        HostClientProxy.onMessageFromClient("toast", "hi")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("toast=hi"), received)

        // Discards earlier calls so only the send is seen.
        NativeGame.take()
        HostClientProxy.sendMessageToClient("action", "purchaseopen")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("nativeSendMessageToClient(action, purchaseopen)"), NativeGame.take())
    }
}
