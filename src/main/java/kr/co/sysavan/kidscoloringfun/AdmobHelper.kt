package kr.co.sysavan.kidscoloringfun

import app.ads.InterstitialLoadCallback
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.SSLogger
import kotlin.coroutines.suspendCoroutine

class AdmobHelper(
    val activity: AppCompatActivity,
    val bannerContainer: RelativeLayout,
) {
    companion object {
        @JvmField
        val logger = SSLogger.getLogger { }
    }

    var adView: AdView? = null

    var interstitialAd: InterstitialAd? = null

    var isLoadingInterstitial: Boolean = false
    fun preloadInterstitial() {
        // The loading flag keeps a second call from starting a parallel retry loop while one is
        // running.
        if (interstitialAd == null && !isLoadingInterstitial) {
            isLoadingInterstitial = true
            activity.lifecycleScope.launch {
                try {
                    // 최대 10번, 3초 간격으로 로드를 재시도
                    for (i in 0 until 10) {
                        // A null result means this attempt failed; the first non-null ad ends the
                        // loop.
                        interstitialAd = loadInterstitial()
                        if (interstitialAd != null) {
                            break
                        }
                        // The wait also follows the tenth failure, so a fully failed run takes at
                        // least 30 seconds.
                        delay(3000)
                    }
                } finally {
                    // withContext checks for cancellation on entry, so without NonCancellable a
                    // cancelled scope would skip this block and leave isLoadingInterstitial stuck true, blocking
                    // every later preload.
                    withContext(NonCancellable) { isLoadingInterstitial = false }
                }
            }
        }
    }

    enum class InterstitialResult {
        Success,
        FailNotPreloaded,
        FailAlreadyShowing,
        FailEtc
    }

    var isShowingInterstitial: Boolean = false

    val bannerAdUnitId: String = "YOUR_BANNER_AD_UNIT_ID"

    private val interstitialAdUnitId: String = "YOUR_INTERSTITIAL_AD_UNIT_ID"

    val testDeviceIds = linkedSetOf("YOUR_TEST_DEVICE_ID")


    /**
     * Stays suspended until InterstitialLoadCallback resumes the continuation.
     */
    private suspend fun loadInterstitial(): InterstitialAd? = suspendCoroutine { continuation ->
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            activity,
            interstitialAdUnitId,
            adRequest,
            InterstitialLoadCallback(continuation)
        )
    }


    /**
     * callback(성공: true, 실패: false)
     */
    class InterstitialCallback(private val callback: (Boolean) -> Unit) :
        FullScreenContentCallback() {
        //광고가 닫히면 전달
        override fun onAdDismissedFullScreenContent() {
            logger.log("onAdDismissedFullScreenContent", null)
            // Dismissal reports true; only a failure to show reports false.
            callback.invoke(true)
        }

        //광고가 보기 화면을 표시하지 못할 경우 전송
        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            logger.log("onAdFailedToShowFullScreenContent", null)
            callback.invoke(false)
        }

        //광고가 화면에 보고 기록 전송
        override fun onAdImpression() {
            logger.log("onAdImpression", null)
        }

        //광고가 전체 화면의 광고를 표시하는 경우 발송
        override fun onAdShowedFullScreenContent() {
            logger.log("onAdShowedFullScreenContent", null)
        }

        //광고가 클릭될 때 전송
        override fun onAdClicked() {
            logger.log("onAdClicked", null)
        }
    }

}
