/*
 * Checks the membership page as the game opens it, against a local MockWebServer that answers
 * every request with one in-app product and one notice. setUp() resets the fake BillingClient,
 * signs the purchase session out and points the membership.server_url metadata at the server. It
 * then asks MembershipProxy to open the page from a running GameActivity, builds
 * MembershipActivity from the intent that was started and waits until the product list shows its
 * single row. The tests continue from that loaded page: buying through the confirmation dialog,
 * where the market cancels first and pays after payNextFlow, and using the restore, privacy,
 * hidden and back controls.
 */
package kr.co.sysavan.pinkfongid.membership

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import game.settle
import kr.co.sysavan.cocos2dx.common.MembershipProxy
import kr.co.sysavan.kidscoloringfun.GameActivity
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.ssgamelib.R
import membership.PurchaseSession
import membership.product.ui.PreLiveFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class MembershipActivityTest {
    private val server = MockWebServer()
    private lateinit var page: MembershipActivity

    @Before
    fun setUp() {
        BillingClient.reset()
        PurchaseSession.ensureReady().logout(true)
        server.dispatcher = object : Dispatcher() {
            // Every path gets the same body, so the product load and the restore both receive it.
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody("""{"notices":["Cancel any time."],"products":[{"product_id":"app.full","title":"Full version","type":"inapp"}]}""")
        }
        // Port 0 lets the system pick a free port, which server.url() then reports.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        ApplicationHolder.metaData.putString("membership.server_url", server.url("/").toString())
        // The page as the game opens it: MembershipProxy.membershipPage's launcher.
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        MembershipProxy.membershipPage()
        // With a condition that never holds, settle uses its full 500 allowance, giving the page
        // launcher time to start the activity before the intent is read.
        settle(500) { false }
        val intent = shadowOf(game).nextStartedActivityForResult.intent
        page = Robolectric.buildActivity(MembershipActivity::class.java, intent).setup().get()
        settle { list().childCount == 1 }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun list() = page.findViewById<RecyclerView>(R.id.product_list)!!

    private fun item() = (list().getChildAt(0) as TextView).text.toString()

    /**
     * Taps the only product, checks the price shown in the confirmation dialog and confirms it.
     */
    private fun buy() {
        list().getChildAt(0).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Buy Full version for 1.00?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun productsFromTheApiArePurchasedThroughTheMarket() {
        // The page's first request asks for the interactive products of this app's package.
        val request = server.takeRequest()
        assertEquals("/product/interactive", request.requestUrl!!.encodedPath)
        assertEquals(RuntimeEnvironment.getApplication().packageName, request.requestUrl!!.queryParameter("app"))
        assertEquals("Full version\n1.00", item())
        assertEquals("Cancel any time.", (page.findViewById<android.view.ViewGroup>(R.id.notices_area)!!.getChildAt(0) as TextView).text)

        // With no payment prepared, the fake market cancels the flow, and the cancellation is
        // reported in a toast.
        buy()
        settle { ShadowToast.getLatestToast() != null }
        assertEquals("The purchase was not completed (UserCanceled).", ShadowToast.getTextOfLatestToast())

        // Lets the next purchase flow pay for app.full; the row then reads as owned, and a second
        // tap only shows a toast.
        BillingClient.payNextFlow("app.full")
        buy()
        settle { item().endsWith("Already purchased.") }
        assertEquals("Thank you! The purchase is complete.", ShadowToast.getTextOfLatestToast())
        list().getChildAt(0).performClick()
        assertEquals("Already purchased.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun restoreLinksAndHiddenArea() {
        page.findViewById<View>(R.id.restore_btn)!!.performClick()
        // The restore sends a second request, after the one made when the page loaded.
        settle { server.requestCount == 2 }
        assertEquals(2, server.requestCount)

        page.findViewById<View>(R.id.privacy_tos)!!.performClick()
        assertEquals("https://www.studio.example/en/privacy/", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        // Five taps on the hidden area open the PreLiveFragment over the page.
        repeat(5) { page.findViewById<View>(R.id.hidden_area)!!.performClick() }
        ShadowLooper.idleMainLooper()
        assertTrue(page.supportFragmentManager.fragments.last() is PreLiveFragment)

        page.findViewById<View>(R.id.back)!!.performClick()
        assertTrue(page.isFinishing)
    }
}

