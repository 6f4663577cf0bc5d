package kr.co.sysavan.kidscoloringfun

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.RemoteException
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.internal.ads.i30

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import inappreview.InAppReview

import app.ads.RemoteConfigInit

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

import p6.f1
import p6.n3_2
import p6.t2_2

class GameActivity : SSGameLibActivity() {
    private lateinit var bannerContainerView: RelativeLayout
    private lateinit var admobHelper: AdmobHelper

    private val remoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    private val defaultConfigValues = mapOf(
        "ad_draw_mincycle" to 2L,
        "ad_draw_minseconds" to 5L
    )

    /**
     * This starts false, and fetchRemoteConfig waits for it to turn true.
     */
    private val adFreeState = MutableStateFlow(false)

    companion object {
        private val logger = SSLogger.getLogger {}

        init {
            // This is loaded once, when the class is first initialized, before any instance runs.
            System.loadLibrary("cocos2dcpp")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The banner area height uses integer division; for example 1920 gives 1920 * 12 / 100 =
        // 230.
        val screenHeight = DisplayUtils.getScreenSize(this, false).second

        val containerView = RelativeLayout(this).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        }
        // The full-size container uses bottom gravity, so the banner area sits at the bottom of
        // the game view.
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

        admobHelper = AdmobHelper(this, bannerContainerView)
            .apply {
                testDeviceIds.addAll(
                    listOf(
                        "6812708C91BF236E62E775BF68EBDA2D",
                        "3113D0DDF687E249718045B552790160"
                    )
                )
            }

        // ---------------------------------------------------------------------
        // 광고 설정
        // ---------------------------------------------------------------------
        run {
            val requestConfigurationBuilder = t2_2.a()
            val requestConfiguration = requestConfigurationBuilder.g
            val testDeviceIds = ArrayList<String>()
            // tfcd is only checked and logged here, because newConfig always passes 1.
            val tfcd = requestConfiguration.a
            // Value must be 1 (true), 0 (false) or -1 (unspecified).
            if (tfcd != -1 && tfcd != 0 && tfcd != 1) {
                i30.g(
                    String.format(
                        "Invalid value passed to setTagForChildDirectedTreatment: %s",
                        tfcd
                    )
                )
            }

            var tfuac = requestConfiguration.b
            // Value must be 1 (true), 0 (false) or -1 (unspecified); anything else falls back to -1.
            if (tfuac != -1 && tfuac != 0 && tfuac != 1) {
                i30.g(
                    String.format(
                        "Invalid value passed to setTagForUnderAgeOfConsent: %s",
                        tfuac
                    )
                )
                tfuac = -1
            }

            var s = requestConfiguration.c
            // Value must be "G", "PG", "T" or "MA"; an empty string clears the setting.
            if (s != null) {
                // An empty rating is treated the same as an invalid one and stored as null, but
                // without a log line.
                if ("" == s) {
                    s = null
                } else if (("G" != s) && ("PG" != s) && ("T" != s) && ("MA" != s)) {
                    i30.g(String.format("Invalid value passed to setMaxAdContentRating: %s", s))
                    s = null
                }
            }

            val configuredTestDeviceIds = requestConfiguration.d
            testDeviceIds.clear()
            if (configuredTestDeviceIds != null) {
                testDeviceIds.addAll(configuredTestDeviceIds)
            }
            // A non-empty helper list replaces the IDs taken from the current configuration rather
            // than adding to them.
            if (admobHelper.testDeviceIds.isNotEmpty()) {
                val helperTestDeviceIds = admobHelper.testDeviceIds.toList()
                testDeviceIds.clear()
                testDeviceIds.addAll(helperTestDeviceIds)
            }

            // Ads are always requested as child-directed.
            val newConfig =
                i6.m_2(1, tfuac, s, testDeviceIds)

            val config: i6.m_2
            // The stored configuration is swapped while holding the lock on e. f is called only
            // when a or b changed, and a RemoteException is logged, not thrown.
            synchronized(requestConfigurationBuilder.e) {
                config = requestConfigurationBuilder.g
                requestConfigurationBuilder.g = newConfig
                val f: f1? = requestConfigurationBuilder.f
                if (f != null) {
                    if (config.a != newConfig.a || config.b != newConfig.b) {
                        try {
                            f.n1(n3_2(newConfig))
                        } catch (e: RemoteException) {
                            i30.e("Unable to set request configuration parcel.", e)
                        }
                    }
                }
            }
        }

        MobileAds.a(admobHelper.activity)
        // This runs in lifecycleScope and is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            RemoteConfigInit.init(this@GameActivity)
        }
    }

    override fun onMessageFromClient(key: String, msgData: String?) {
        super.onMessageFromClient(key, msgData)
        when (key) {
            "showInterstitial" -> {
                val helper = admobHelper
                val onResult: (AdmobHelper.InterstitialResult) -> Unit = {
                    lifecycleScope.launchWhenResumed {
                        HostClientProxy.sendMessageToClient("showInterstitialReply", it.name)
                    }
                }
                val interstitialAd = helper.interstitialAd
                val result: AdmobHelper.InterstitialResult
                if (interstitialAd != null) {
                    if (!helper.isShowingInterstitial) {
                        // The stored ad is cleared before showing, so it is shown at most once.
                        // The reply comes later through the callback, which is why this path
                        // returns without calling onResult.
                        helper.interstitialAd = null
                        helper.isShowingInterstitial = true
                        interstitialAd.c(AdmobHelper.InterstitialCallback(InterstitialResultHandler(helper, onResult)))
                        interstitialAd.e(helper.activity)
                        return
                    }
                    result = AdmobHelper.InterstitialResult.FailAlreadyShowing
                } else {
                    // With no ad ready, loading starts unless a load is already in progress. The
                    // client is told FailNotPreloaded at once.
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
                // A banner that already exists is left as is, so repeated showBanner calls add
                // only one AdView.
                if (helper.adView != null) {
                    return
                }
                val context: Context = helper.activity
                val adView = AdView(context)
                helper.adView = adView
                helper.bannerContainer.addView(adView)
                val adRequest = i6.e_2(i6.e_2.a_2())
                val bannerView = helper.adView
                if (bannerView != null) {
                    bannerView.setAdUnitId(helper.bannerAdUnitId)
                    val (screenWidth, _) = DisplayUtils.getScreenSize(context, true)
                    // Converts the full screen width by DisplayUtils.density; for example 1080 /
                    // 3.0 gives 360.
                    val adWidth = (screenWidth / DisplayUtils.density).toInt()
                    val resources: Resources? =
                        (if (context.applicationContext != null) context.applicationContext else context).resources
                    val displayMetrics: DisplayMetrics? = resources?.displayMetrics
                    val screenHeightDp =
                        if (resources != null && displayMetrics != null && resources.configuration != null) {
                            Math.round(displayMetrics.heightPixels / displayMetrics.density)
                        } else {
                            -1
                        }
                    // Anchored adaptive banner size: height depends on the width, capped at 15% of the screen height.
                    val adSize: i6.f_2
                    // -1 means the resources or metrics were unavailable. In that case i6.f_2.q is
                    // used unchanged.
                    if (screenHeightDp == -1) {
                        adSize = i6.f_2.q
                    } else {
                        // Worked example: a 360 dp wide, 640 dp tall screen gives maxHeight
                        // min(90, 96) = 90 and bannerHeight round(360 / 320 * 50) = 56, so the
                        // size is 360 x 56. The result never drops below 50, even when maxHeight
                        // is smaller.
                        val maxHeight = Math.min(90, Math.round(screenHeightDp * 0.15f))
                        val bannerHeight = if (adWidth > 655) {
                            Math.round(adWidth / 728.0f * 90.0f)
                        } else if (adWidth > 632) {
                            81
                        } else if (adWidth > 526) {
                            Math.round(adWidth / 468.0f * 60.0f)
                        } else if (adWidth > 432) {
                            68
                        } else {
                            Math.round(adWidth / 320.0f * 50.0f)
                        }
                        adSize = i6.f_2(adWidth, Math.max(Math.min(bannerHeight, maxHeight), 50))
                    }
                    adSize.d = true
                    bannerView.setAdSize(adSize)
                    bannerView.b(adRequest)
                }
            }

            "hideBanner" -> {
                val helper = admobHelper
                // adView is reset to null after removal, so the next showBanner builds a fresh
                // AdView.
                val bannerView = helper.adView ?: return
                bannerView.a()
                helper.bannerContainer.removeView(bannerView)
                helper.adView = null
            }

            "fetchRemoteConfig" -> lifecycleScope.launch {
                logger.log("fetchRemoteConfig start", null)
                // Waits at most 3000 ms for adFreeState to become true. On timeout fetchComplete
                // is false, but the reply is still sent with whatever values can be read.
                val fetchComplete = withTimeoutOrNull(3000L) {
                    adFreeState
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
                InAppReview.showInAppReview(
                    this@GameActivity,
                    3,
                    SSInterProcessDataProvider.readSharedFlag()
                )
            }
        }
    }

    override fun getImmersiveMode(): Boolean = false

    override fun getDesignedOrientation(): Cocos2dxActivity.DesignedOrientation = Cocos2dxActivity.DesignedOrientation.Portrait

    override fun getEnvJson(): JSONObject = super.getEnvJson().apply {
        put("is_ad_version", "true")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A missing URI or parameter does nothing, and the match ignores case. Exceptions from
        // reading or sending are swallowed.
        runCatching { intent.data?.getQueryParameter("action") }.getOrNull()?.also { action ->
            runCatching {
                if (action.contains("purchaseopen", ignoreCase = true)) {
                    HostClientProxy.sendMessageToClient("action", "purchaseopen")
                }
            }
        }
    }
}
