/*
 * Tests MembershipProxy, which links the game to login, purchases and web pages. It uses test
 * doubles: PinkfongID for the login activity, BillingClient for the market, and PurchaseSession
 * for the signed-in state. Each request ends in a native call to the game, such as
 * nativeSendMembershipResult or nativeSendOwnedItems. The first number of the owned-items call
 * differs by the kind of request, as the assertions show. Activities started for a result are
 * answered with receiveResult, and settle from the game package polls the main looper until a
 * condition holds.
 */
package kr.co.sysavan.cocos2dx.common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import auth.PinkfongID
import com.android.billingclient.api.BillingClient
import com.sun.net.httpserver.HttpServer
import game.NativeGame
import game.settle
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import kr.co.sysavan.kidscoloringfun.GameActivity
import kr.co.sysavan.moreapps.MoreAppsView
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.ssgamelib.R
import membership.PurchaseSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import wendu.dsbridge.DWebView

@RunWith(RobolectricTestRunner::class)
class MembershipProxyTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Resets the billing double so that purchases from one test do not carry into the next.
        BillingClient.reset()
        // The login is debounced for 2 s from the last one (time 0 at first).
        PinkfongID.lastLoginTime = 0
        // Moving the wall clock 2 s past uptime puts the first login outside the debounce window
        // that counts from lastLoginTime 0.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000)
        // Every test starts signed out.
        PurchaseSession.ensureReady().logout(true)
        activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // A condition that is never true makes settle run to its limit, so the activity's start-up
        // work is done before the calls are discarded.
        settle(500) { false }
        NativeGame.take()
    }

    /** The game's next [count] native calls. */
    private fun game(count: Int = 1): List<String> {
        val calls = mutableListOf<String>()
        // Stops once at least count calls are gathered; more can be returned if they arrived
        // together.
        settle { calls.addAll(NativeGame.take()); calls.size >= count }
        return calls
    }

    private fun startedForResult() = shadowOf(activity).nextStartedActivityForResult

    /**
     * Completes a login as the given user and waits for its two calls, the membership result and
     * the owned-items sync.
     */
    private fun signIn(userId: String) {
        MembershipProxy.signIn()
        settle(500) { false }
        val login = startedForResult()
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra(PinkfongID.EXTRA_USER_ID, userId))
        game(2)
    }

    private fun pay(sku: String, itemType: Int) {
        // The billing double is told which sku the next purchase flow pays for, and it must be
        // told before the purchase starts that flow.
        BillingClient.payNextFlow(sku)
        MembershipProxy.purchase(itemType, sku)
        game()
    }

    @Test
    fun checkAuthorizedAnswersSignedOut() {
        MembershipProxy.checkAuthorized()
        // While signed out, the result carries an empty user id.
        assertEquals(listOf("nativeSendMembershipResult(1, , true)"), game())
    }

    @Test
    fun checkServiceAvailableAsksTheMembershipServer() {
        var answer = 200
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler reads answer on every request, so changing it later changes the reply.
        server.createContext("/service/available") {
            val body = """{"service_enabled": true}""".toByteArray()
            it.sendResponseHeaders(answer, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.start()
        try {
            // Points the membership client at the local server through the app's metadata.
            ApplicationHolder.metaData.putString("membership.server_url", "http://127.0.0.1:${server.address.port}/")
            MembershipProxy.checkServiceAvailable()
            assertEquals(listOf("nativeSetServiceAvailable(true)"), game())
            // A failed check tells the game nothing.
            answer = 500
            MembershipProxy.checkServiceAvailable()
            // Waits out the check, because the test looks for the absence of a call.
            settle(500) { false }
            assertEquals(emptyList<String>(), NativeGame.take())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun signInLaunchesLoginAndReportsTheUser() {
        MembershipProxy.signIn()
        settle(500) { false }
        val login = startedForResult()
        assertEquals(PinkfongID.ACTION_LOGIN, login.intent.action)
        // A plain sign-in asks for the login page, not for registration.
        assertEquals(false, login.intent.getBooleanExtra(PinkfongID.EXTRA_REGISTER, true))
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra(PinkfongID.EXTRA_USER_ID, "kid1"))
        // The game hears who signed in, and gets the owned items synced after the login.
        assertEquals(listOf("nativeSendMembershipResult(1, kid1, true)", "nativeSendOwnedItems(9, [], true)"), game(2).sorted())
    }

    @Test
    fun signUpLaunchesRegistrationOnceIn2Seconds() {
        MembershipProxy.signUp()
        MembershipProxy.signIn()
        settle(500) { false }
        val login = startedForResult()
        // signUp asks for registration, and the signIn right after it falls within the 2 s window,
        // so no second activity starts.
        assertEquals(true, login.intent.getBooleanExtra(PinkfongID.EXTRA_REGISTER, false))
        assertNull(startedForResult())
        // Cancelled: the game is told, with no toast.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("nativeSendMembershipResult(1, , false)"), game())
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun myInfoShowsTheProfileAndReportsWhoIsSignedIn() {
        signIn("kid1")
        MembershipProxy.myInfo()
        settle(500) { false }
        val profile = startedForResult()
        assertEquals(PinkfongID.ACTION_PROFILE, profile.intent.action)
        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_CANCELED, null)
        // Even when the profile page is cancelled, the game hears who is signed in.
        assertEquals(listOf("nativeSendMembershipResult(1, kid1, true)"), game())
    }

    @Test
    fun signOutWithoutSubscriptionLogsOut() {
        signIn("kid1")
        MembershipProxy.signOut()
        settle { !PurchaseSession.ensureReady().isAuthorized() }
        // Without a subscription, no confirmation dialog is shown.
        assertNull(ShadowDialog.getLatestDialog())
        MembershipProxy.checkAuthorized()
        assertEquals(listOf("nativeSendMembershipResult(1, , true)"), game())
    }

    @Test
    fun signOutWithSubscriptionAsksFirst() {
        signIn("kid1")
        // Buying monthly gives the account a subscription, so signing out now asks first.
        pay("monthly", 2)
        MembershipProxy.signOut()
        settle { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.logout_confirm), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // The positive button keeps the user signed in, as the next assertion shows; the negative
        // button on the second dialog signs out.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(500) { false }
        assertTrue(PurchaseSession.ensureReady().isAuthorized())
        MembershipProxy.signOut()
        // Waits for a new dialog, not the one already answered.
        settle { ShadowDialog.getLatestDialog() !== dialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle { !PurchaseSession.ensureReady().isAuthorized() }
        assertTrue(!PurchaseSession.ensureReady().isAuthorized())
    }

    @Test
    fun purchaseAnswersUnpaidUnlessPaid() {
        MembershipProxy.purchase(0, "stickers")
        // With nothing paid, the purchase answers with an empty list and false.
        assertEquals(listOf("nativeSendOwnedItems(6, [], false)"), game())
        BillingClient.payNextFlow("stickers")
        MembershipProxy.purchase(1, "stickers")
        assertEquals(listOf("nativeSendOwnedItems(6, [stickers], true)"), game())
        // An out-of-range item type buys a subscription.
        BillingClient.payNextFlow("monthly")
        MembershipProxy.purchase(9, "monthly")
        // The owned list grows from [stickers] to [stickers, monthly].
        assertEquals(listOf("nativeSendOwnedItems(7, [stickers, monthly], true)"), game())
    }

    @Test
    fun restoreSendsWhatTheMarketHas() {
        pay("stickers", 0)
        // Logging out clears the local state, so restore must get stickers back from the market.
        PurchaseSession.ensureReady().logout(true)
        settle(500) { false }
        // restore is private and is reached by reflection; false is its only argument.
        MembershipProxy::class.java.getDeclaredMethod("restore", Boolean::class.java).apply { isAccessible = true }.invoke(null, false)
        assertEquals(listOf("nativeSendOwnedItems(8, [stickers], true)"), game())
    }

    @Test
    fun syncOwnedItemsShowsTheOverlayUntilDone() {
        pay("stickers", 0)
        val root = activity.window.decorView.rootView as ViewGroup
        // The overlay is a view group added to the root whose first child is a ProgressBar.
        val overlay = { (0 until root.childCount).any { (root.getChildAt(it) as? ViewGroup)?.getChildAt(0) is ProgressBar } }
        MembershipProxy.syncOwnedItems(true)
        // Only show(): the sync may already be done and its dismiss() queued behind it.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertTrue(overlay())
        assertEquals(listOf("nativeSendOwnedItems(9, [stickers], true)"), game())
        // The overlay goes away once the sync's dismiss has run.
        settle { !overlay() }
        assertFalse(overlay())
    }

    @Test
    fun getOwnedItemsSendsTheLocalItems() {
        pay("stickers", 0)
        // getOwnedItems is private and is reached by reflection.
        MembershipProxy::class.java.getDeclaredMethod("getOwnedItems").apply { isAccessible = true }.invoke(null)
        assertEquals(listOf("nativeSendOwnedItems(10, [stickers], true)"), game())
    }

    @Test
    fun membershipPageLaunchesThePageAndSyncsWhenItCloses() {
        MembershipProxy.membershipPage()
        settle(500) { false }
        val page = startedForResult()
        assertEquals("kr.co.sysavan.pinkfongid.membership.MembershipActivity", page.intent.component!!.className)
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null)
        // Closing the page with any result triggers an owned-items sync.
        assertEquals(listOf("nativeSendOwnedItems(9, [], true)"), game())
    }

    @Test
    fun moreAppsAsksThenShowsThePageAndTellsTheGame() {
        val messages = mutableListOf<String>()
        HostClientProxy.INSTANCE.setListener { key, _ -> messages += key }
        // moreApps is private, and it asks with a dialog before showing the page.
        MembershipProxy::class.java.getDeclaredMethod("moreApps").apply { isAccessible = true }.invoke(null)
        settle { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { messages.isNotEmpty() }
        assertEquals(listOf("_moreapps_entered"), messages)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The MoreAppsView is the last child added to the content view.
        val view = content.getChildAt(content.childCount - 1) as MoreAppsView
        // The package's middle part names the source.
        assertTrue(view.startUrl, view.startUrl.endsWith("?utm_source=app_kidscoloringfun&utm_medium=app_google"))

        // The page's JavaScript bridge.
        val bridge = shadowOf(view.binding.webView).getJavascriptInterface("_dsbridge") as DWebView.Bridge
        // getHostSystemInfo answers JSON whose data holds the market name.
        val info = JSONObject(bridge.call("getHostSystemInfo", "{}"))
        assertEquals("google", info.getJSONObject("data").getString("market"))
        // An app whose URL scheme nothing handles counts as not installed.
        assertEquals("""{"code":0,"data":false}""", bridge.call("checkAppInstalled", """{"data":{"url_scheme":"nosuchapp"}}"""))
        bridge.call("openUrl", """{"data":"https://apps.example/"}""")
        settle(500) { false }
        assertEquals("https://apps.example/", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        // One action per 2 s: this close comes too soon.
        assertEquals("""{"code":0,"data":false}""", bridge.call("closePage", """{"data":"purchaseopen"}"""))
        // Advancing the looper clock by 2 s passes the window, so the next close is accepted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("""{"code":0,"data":true}""", bridge.call("closePage", """{"data":"purchaseopen"}"""))
        // Closing the page removes its view from the content.
        settle { view.parent == null }
        assertNull(view.parent)
        // Closed with "purchaseopen": the membership page opens.
        assertEquals("kr.co.sysavan.pinkfongid.membership.MembershipActivity", startedForResult().intent.component!!.className)
    }

    @Test
    fun webPagesOpenTheirAddresses() {
        // Each of these is a public static method with no arguments that starts a view intent for
        // its address.
        val pages = listOf("openSourceLicense", "openServiceAgree1", "openServiceAgree2", "openServiceAgree3", "privacyKo", "privacyEn", "termsAndConditions")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val urls = pages.map {
            MembershipProxy::class.java.getMethod(it).invoke(null)
            app.nextStartedActivity.dataString
        }
        // All seven addresses differ.
        assertEquals(7, urls.toSet().size)
        assertTrue(urls[6], urls[6]!!.startsWith("https://pid.brand.example/terms"))
        assertTrue(urls[4], urls[4]!!.endsWith("/ko/privacy/"))
    }
}
