/*
 * Sends the interstitial outcome to the client under "showInterstitial_result" after 100 ms:
 * "succ" only for Success, "fail" otherwise.
 */
package kr.co.sysavan.kidscoloringfun

import kotlinx.coroutines.delay
import kr.co.sysavan.cocos2dx.common.HostClientProxy

suspend fun showInterstitialReply(result: AdmobHelper.InterstitialResult) {
    // Suspends instead of blocking, so the caller's thread stays free meanwhile.
    delay(100)
    HostClientProxy.sendMessageToClient(
        "showInterstitial_result",
        if (result == AdmobHelper.InterstitialResult.Success) {
            "succ"
        } else {
            "fail"
        }
    )
}
