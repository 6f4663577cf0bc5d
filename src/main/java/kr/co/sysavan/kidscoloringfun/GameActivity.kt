/*
 * Hosts the native cocos2d-x game and answers its string messages with ad, remote config and
 * review actions. onCreate lays a banner area over the game frame, sets the Mobile Ads request
 * configuration, initializes the SDK and launches remoteConfigInit. onMessageFromClient dispatches
 * on each key and replies through HostClientProxy.sendMessageToClient. admobHelper is assigned in
 * onCreate, so messages must arrive after it. The fetchRemoteConfig handler waits on
 * remoteConfigFetched before reading values.
 */
package kr.co.sysavan.kidscoloringfun

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.RequestConfiguration

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import inappreview.InAppReviewForGoogle

import app.ads.remoteConfigInit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import kr.co.sysavan.cocos2dx.common.HostClientProxy
import kr.co.sysavan.cocos2dx.common.SSGameLibActivity
import kr.co.sysavan.sscore.DisplayUtils
import kr.co.sysavan.sscore.SSInterProcessDataProvider
import kr.co.sysavan.sscore.SSLogger

import org.cocos2dx.lib.Cocos2dxActivity
import org.json.JSONObject

class GameActivity : SSGameLibActivity() {
    private lateinit var bannerContainerView: RelativeLayout
    private lateinit var admobHelper: AdmobHelper

    internal val remoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    /**
     * Lists the keys sent in the fetchRemoteConfig reply and the fallback for each. Map order sets
     * reply order, so if both reads throw the reply is "ad_draw_mincycle:2;ad_draw_minseconds:5".
     */
    internal val defaultConfigValues = mapOf(
        "ad_draw_mincycle" to 2L,
        "ad_draw_minseconds" to 5L
    )

    /**
     * Once this holds true, a fetchRemoteConfig request replies without waiting.
     */
    @JvmField
    internal val remoteConfigFetched = MutableStateFlow(false)

    companion object {
        @JvmField
        val logger = SSLogger.getLogger {}

        // Runs once when the class is first initialized, so the native library is loaded before
        // any instance starts the game.
        init {
            System.loadLibrary("cocos2dcpp")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a 2000 px screen height the banner area is 2000 * 12 / 100 = 240 px, using integer
        // division.
        val screenHeight = DisplayUtils.getScreenSize(this, false).second

        // Fills the game frame, and its bottom gravity places the banner layout at the screen's
        // bottom edge.
        val containerView = RelativeLayout(this).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        }
        mFrameLayout.addView(
            containerView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The banner area takes the bottom 12% of the screen height.
        containerView.addView(
            RelativeLayout(this).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                bannerContainerView = this
            },
            ViewGroup.LayoutParams.MATCH_PARENT,
            (screenHeight * 12 / 100)
        )

        // Test device IDs are added before the request configuration below reads testDeviceIds, so
        // this must come first.
        admobHelper = AdmobHelper(this, bannerContainerView)
            .apply {
                testDeviceIds.addAll(
                    listOf(
                        "6812708C91BF236E62E775BF68EBDA2D",
                        "31A074D2AF44E733E74F3C02B5C1CFF8"
                    )
                )
            }

        // ---------------------------------------------------------------------
        // 광고 설정
        // ---------------------------------------------------------------------
        run {
            // Ads are always requested as child-directed. A non-empty helper list replaces the
            // test device IDs taken from the current configuration rather than adding to them.
            val requestConfigurationBuilder = MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
            if (admobHelper.testDeviceIds.isNotEmpty()) {
                requestConfigurationBuilder.setTestDeviceIds(admobHelper.testDeviceIds.toList())
            }
            MobileAds.setRequestConfiguration(requestConfigurationBuilder.build())
        }

        // Runs after the request configuration has been set.
        MobileAds.initialize(admobHelper.activity)
        lifecycleScope.launch {
            remoteConfigInit()
        }
    }

    /**
     * Keys not matched below are ignored here after the superclass handles them.
     */
    override fun onMessageFromClient(key: String, msgData: String?) {
        super.onMessageFromClient(key, msgData)
        when (key) {
            "showInterstitial" -> {
                val helper = admobHelper
                // Defers each reply until the activity is resumed. The reply carries the enum
                // name, such as "FailNotPreloaded".
                val onResult: (AdmobHelper.InterstitialResult) -> Unit = {
                    lifecycleScope.launchWhenResumed {
                        HostClientProxy.sendMessageToClient("showInterstitialReply", it.name)
                    }
                }
                val interstitialAd = helper.interstitialAd
                val result: AdmobHelper.InterstitialResult
                // The stored ad is cleared before show, so it is shown only once. The early return
                // skips onResult because InterstitialResultHandler sends the reply later.
                if (interstitialAd != null) {
                    if (!helper.isShowingInterstitial) {
                        helper.interstitialAd = null
                        helper.isShowingInterstitial = true
                        interstitialAd.setFullScreenContentCallback(AdmobHelper.InterstitialCallback(InterstitialResultHandler(helper, onResult)))
                        interstitialAd.show(helper.activity)
                        return
                    }
                    // The loaded ad is kept and the request fails because another interstitial is
                    // on screen.
                    result = AdmobHelper.InterstitialResult.FailAlreadyShowing
                } else {
                    // Starts a load unless one is running and replies at once. The client must ask
                    // again once loading finishes.
                    if (!helper.isLoadingInterstitial) {
                        helper.preloadInterstitial()
                    }
                    result = AdmobHelper.InterstitialResult.FailNotPreloaded
                }
                onResult(result)
            }

            "preloadInterstitial" -> admobHelper.preloadInterstitial()

            "showBanner" -> {
                val helper = admobHelper
                // A non-null adView means a banner is already shown, so repeated requests do
                // nothing.
                if (helper.adView != null) {
                    return
                }
                val context: Context = helper.activity
                val adView = AdView(context)
                helper.adView = adView
                helper.bannerContainer.addView(adView)
                val adRequest = AdRequest.Builder().build()
                val bannerView = helper.adView
                if (bannerView != null) {
                    bannerView.setAdUnitId(helper.bannerAdUnitId)
                    val (screenWidth, _) = DisplayUtils.getScreenSize(context, true)
                    // Converts pixels to dp for the adaptive size. For example, 1080 px at density
                    // 2.625 gives 411 dp after toInt truncation.
                    val adWidth = (screenWidth / DisplayUtils.density).toInt()
                    // Anchored adaptive banner size: height depends on the width, capped at 15% of the screen height.
                    bannerView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth))
                    bannerView.loadAd(adRequest)
                }
            }

            "hideBanner" -> {
                val helper = admobHelper
                val bannerView = helper.adView ?: return
                // Destroys, removes and then clears the view, so the next showBanner builds a
                // fresh one.
                bannerView.destroy()
                helper.bannerContainer.removeView(bannerView)
                helper.adView = null
            }

            "fetchRemoteConfig" -> lifecycleScope.launch {
                logger.log("fetchRemoteConfig start", null)
                // Waits at most 3000 ms for remoteConfigFetched to become true. On timeout fetchComplete
                // is false, but the reply is still sent with whatever values can be read.
                val fetchComplete = withTimeoutOrNull(3000L) {
                    remoteConfigFetched
                        .transformWhile {
                            emit(it)
                            !it
                        }
                        .collect {}
                    true
                } ?: false
                logger.log("fetchRemoteConfig fetchComplete $fetchComplete", null)
                HostClientProxy.sendMessageToClient(
                    "fetchRemoteConfig_result",
                    defaultConfigValues.map { (key, defaultValue) ->
                        val value = runCatching { remoteConfig.getLong(key) }.getOrElse { defaultValue }
                        logger.log("remoteconfig: ${key}:${value}", null)
                        "${key}:${value}"
                    }.joinToString(";")
                )
            }

            "_moreapps_entered" -> lifecycleScope.launch {
                InAppReviewForGoogle.showInAppReview(
                    this@GameActivity,
                    3,
                    SSInterProcessDataProvider.isTestModeActivated()
                )
            }
        }
    }

    override val immersiveMode: Boolean = false

    override fun getDesignedOrientation(): Cocos2dxActivity.DesignedOrientation = Cocos2dxActivity.DesignedOrientation.Portrait

    /**
     * Adds the flag as the string "true", not a boolean.
     */
    override fun getEnvJson(): JSONObject = super.getEnvJson().apply {
        put("is_ad_version", "true")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A missing URI, a missing parameter or a thrown exception yields null, and nothing is
        // sent. Matching ignores case, so "PurchaseOpen" also sends the lowercase "purchaseopen".
        runCatching { intent.data?.getQueryParameter("action") }.getOrNull()?.also { action ->
            runCatching {
                if (action.contains("purchaseopen", ignoreCase = true)) {
                    HostClientProxy.sendMessageToClient("action", "purchaseopen")
                }
            }
        }
    }
}
