/*
 * Drives GameActivity under Robolectric by sending game messages through
 * HostClientProxy.onMessageFromClient and reading back the native calls that NativeGame.take()
 * records. Each test first calls start(), which builds and resumes the activity, runs the main
 * looper and takes the calls made during startup, so later assertions see only what a message
 * caused. message() runs the looper once for posted work and then moves the clock forward by the
 * given duration, which reaches timed retries and timeouts without real waiting. end() tears the
 * activity down after every test, so start() must have set the controller first.
 */
package kr.co.sysavan.kidscoloringfun

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import game.NativeGame
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kr.co.sysavan.cocos2dx.common.HostClientProxy
import kr.co.sysavan.sscore.DisplayUtils
import kr.co.sysavan.sscore.SSStatistics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    private lateinit var controller: ActivityController<GameActivity>
    /**
     * Read through the controller on each use, so it always refers to the activity of the latest
     * start().
     */
    private val activity get() = controller.get()

    private fun start(): GameActivity {
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        NativeGame.take()
        return activity
    }

    private fun message(key: String, text: String? = null, idle: Duration = Duration.ZERO): List<String> {
        HostClientProxy.onMessageFromClient(key, text)
        ShadowLooper.idleMainLooper()
        // This call moves the looper clock forward, so with Duration.ZERO only work that is
        // already due runs.
        ShadowLooper.idleMainLooper(idle.toMillis(), TimeUnit.MILLISECONDS)
        return NativeGame.take()
    }

    private fun bannerArea(): RelativeLayout {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        // The banner area is the first child of the RelativeLayout added last to the content
        // view's root FrameLayout; the casts fail if that layout changes.
        return ((content.getChildAt(content.childCount - 1) as RelativeLayout).getChildAt(0)) as RelativeLayout
    }

    @After
    fun end() {
        controller.pause().stop().destroy()
    }

    @Test
    fun startsWithBannerAreaAndEnvironment() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        start()
        val screenHeight = DisplayUtils.getScreenSize(activity, false).second
        // The banner area takes 12 % of the screen height in whole pixels: for a height of 800 the
        // expected value is 800 * 12 / 100 = 96.
        assertEquals(screenHeight * 12 / 100, bannerArea().layoutParams.height)

        val env = activity.getEnvJson()
        assertEquals("YOUR_CMS_APP_ID", env.getString("cmsid"))
        assertEquals("kr.co.sysavan.kidscoloringfun_android_googlemarket", env.getString("marketid"))
        assertEquals("google", env.getString("publishstore"))
        // The camera feature was turned off before start(), so the environment reports
        // camera_enable as false.
        assertEquals("false", env.getString("camera_enable"))
        assertEquals("true", env.getString("is_ad_version"))

        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // With a camera present the key is left out altogether rather than set to true.
        assertFalse(activity.getEnvJson().has("camera_enable"))
    }

    @Test
    fun toastMovieModeAndPermissionCheck() {
        start()
        message("toast", "hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())

        fun screenKeptOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        // Movie mode keeps the screen on, and the flag is still set after ten idle minutes.
        message("movie_mode", "true", Duration.ofMinutes(10))
        assertTrue(screenKeptOn())
        // The flag outlives the end of movie mode for a while: it is still set 4 minutes later and
        // cleared by 6.
        message("movie_mode", "false", Duration.ofMinutes(4))
        assertTrue(screenKeptOn())
        ShadowLooper.idleMainLooper(Duration.ofMinutes(2).toMillis(), TimeUnit.MILLISECONDS)
        assertFalse(screenKeptOn())

        // The permission reply comes from work off the main thread, so the loop polls up to 100
        // times, 10 ms apart, and stops taking once a call is recorded.
        HostClientProxy.onMessageFromClient("check_permission", null)
        var calls = emptyList<String>()
        repeat(100) {
            if (calls.isEmpty()) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(10)
                calls = NativeGame.take()
            }
        }
        assertEquals(listOf("nativeSendMessageToClient(check_permission, SUCCESS_ALL)"), calls)
    }

    @Test
    fun interstitialIsPreloadedWithRetriesAndShownOnce() {
        start()
        // The first two loads fail; each is tried again 3 s later.
        InterstitialAd.failingLoads = 2
        // Loads fail at 0 s and 3 s, and the third try is due at 6 s, so after 5 s nothing is
        // preloaded yet.
        message("preloadInterstitial", idle = Duration.ofSeconds(5))
        assertEquals(listOf("nativeSendMessageToClient(showInterstitialReply, FailNotPreloaded)"), message("showInterstitial"))
        // Two more seconds reach 7 s, past the successful third load; the first show uses that ad
        // up, so the next show finds nothing preloaded.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf("nativeSendMessageToClient(showInterstitialReply, Success)"), message("showInterstitial"))
        assertEquals(listOf("nativeSendMessageToClient(showInterstitialReply, FailNotPreloaded)"), message("showInterstitial"))
    }

    @Test
    fun bannerIsAddedOnceAndRemoved() {
        start()
        message("showBanner")
        // A second showBanner must not add another AdView.
        message("showBanner")
        val banner = bannerArea()
        assertEquals(1, banner.childCount)
        val adView = banner.getChildAt(0) as AdView
        // Robolectric's screen is 320 dp wide and 470 dp high: 50 dp high, within 15 % of the height.
        assertEquals("320x50", adView.adSize.toString())
        message("hideBanner")
        assertEquals(0, banner.childCount)
    }

    @Test
    fun remoteConfigAnswersRemoteValuesElseDefaults() {
        // Only ad_draw_mincycle is published, so the reply carries the remote 4 for it and the
        // default 5 for ad_draw_minseconds.
        FirebaseRemoteConfig.published["ad_draw_mincycle"] = 4L
        start()
        assertEquals(
            listOf("nativeSendMessageToClient(fetchRemoteConfig_result, ad_draw_mincycle:4;ad_draw_minseconds:5)"),
            message("fetchRemoteConfig"),
        )
        // The published map is static state that the other tests share, so it is cleared to leave
        // them with the defaults.
        FirebaseRemoteConfig.published.clear()
    }

    @Test
    fun moreAppsEnteredAsksForAReviewOnceIn30DaysAfter3LaunchDays() {
        start()
        val prefs = activity.getSharedPreferences("InAppReview", Context.MODE_PRIVATE)
        // Sets the launch-day count and the last review time, enters the more-apps page and
        // returns the stored review time; an unchanged value means no review was asked for.
        fun enterMoreApps(launchDays: Int, lastShown: Long): Long {
            // Written from the main thread's coroutines, as the statistics write it: the edit runs
            // there, so the main looper runs until it is done.
            val written = activity.lifecycleScope.launch { SSStatistics.dataStore.edit { it[SSStatistics.dailyLaunchCountKey] = launchDays } }
            while (!written.isCompleted) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
            prefs.edit().putLong("LAST_SHOWN_MILLIS", lastShown).commit()
            // The review runs after the shared test-mode flag has been read in the background.
            message("_moreapps_entered")
            // About half a second of looper runs and sleeps lets the background read and the
            // review step finish.
            repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
            return prefs.getLong("LAST_SHOWN_MILLIS", 0)
        }
        val dayAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
        // Three launch days, but the last review was a day ago, which is within 30 days, so
        // nothing is shown.
        assertEquals(dayAgo, enterMoreApps(3, dayAgo))
        val monthAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)
        // The last review was 31 days ago, but with only two launch days still nothing is shown.
        assertEquals(monthAgo, enterMoreApps(2, monthAgo))
        // Three launch days and 31 days since the last review: the review is asked for and the
        // stored time moves forward.
        assertTrue(enterMoreApps(3, monthAgo) > monthAgo)
    }

    @Test
    fun deepLinkOpensThePurchasePage() {
        start()
        // The action query value reaches the game in lower case.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kidscoloringfun://open?action=PurchaseOpen")))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("nativeSendMessageToClient(action, purchaseopen)"), NativeGame.take())
    }
}
