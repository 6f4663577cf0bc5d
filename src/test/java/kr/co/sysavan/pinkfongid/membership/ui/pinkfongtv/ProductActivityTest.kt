/*
 * Checks the TV product page end to end against a local MockWebServer. The server offers a TV
 * subscription, an all-services subscription and a sold-out yearly TV plan. With the purchase
 * session signed out, the page must show all three, marking the all-services plan with a sign-in
 * note and the sold-out plan with its status message. The test then taps each kind of row and
 * restores purchases. It opens the hidden developer page to turn pre-live mode on, and to request
 * and copy a token once a user has signed in through PinkfongID.authResult. Finally it checks that
 * closing that page reloads the products and that the header opens the profile.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import auth.PinkfongID
import com.android.billingclient.api.BillingClient
import game.settle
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductActivityTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun tvPageSellsWhatTheResolverAllowsAndOpensTheHiddenPage() {
        // The shared fakes are reset so that no earlier purchase or sign-in changes what the rows
        // show.
        BillingClient.reset()
        PurchaseSession.ensureReady().logout(true)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                """{"products":[
                {"product_id":"tv.monthly","title":"TV","is_ptv_subs":true},
                {"product_id":"all.monthly","title":"All","is_total_subs":true},
                {"product_id":"tv.yearly","title":"TV year","is_ptv_subs":true,"is_sold_out":true,"status_message":"Sold out"}]}""")
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        ApplicationHolder.metaData.putString("membership.server_url", server.url("/").toString())

        val page = Robolectric.buildActivity(ProductActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.product_list)!!
        settle { list.childCount == 3 }
        // The TV page loads its list from the ptv product path.
        assertEquals("/product/ptv", server.takeRequest().requestUrl!!.encodedPath)
        val items = (0 until 3).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("TV\n1.00", "All\n1.00\nSign in to keep an all-services plan on every device.", "TV year\n1.00\nSold out"), items)

        // A sold-out row only shows its status message in a toast.
        list.getChildAt(2).performClick()
        assertEquals("Sold out", ShadowToast.getTextOfLatestToast())
        // While signed out, the all-services row shows the sign-in notice instead of starting a
        // purchase; the negative button dismisses it.
        list.getChildAt(1).performClick()
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Sign in to keep an all-services plan on every device.", notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        page.findViewById<View>(R.id.restore_btn)!!.performClick()
        // Nothing was bought, so the restore finds no purchases.
        settle { ShadowToast.getTextOfLatestToast() == "Purchases restored: 0." }
        assertEquals("Purchases restored: 0.", ShadowToast.getTextOfLatestToast())

        // The hidden area: five quick taps open the developers' page over the product page.
        repeat(5) { page.findViewById<View>(R.id.hidden_area)!!.performClick() }
        ShadowLooper.idleMainLooper()
        val dev = page.supportFragmentManager.fragments.last() as PreLiveFragment
        dev.requireView().findViewById<View>(R.id.pre_live)!!.performClick()
        assertEquals("pre live : ON", ShadowToast.getTextOfLatestToast())
        // No token has been requested yet, so copying reports that it is missing.
        dev.requireView().findViewById<View>(R.id.copy_token)!!.performClick()
        assertEquals("RgToken NULL!", ShadowToast.getTextOfLatestToast())
        // Signs in user kid1, so the token request that follows returns token-kid1.
        PinkfongID.authResult(Activity.RESULT_OK, Intent().putExtra(PinkfongID.EXTRA_USER_ID, "kid1"))
        dev.requireView().findViewById<View>(R.id.request_token)!!.performClick()
        settle { ShadowToast.getTextOfLatestToast() == "Rg token: token-kid1" }
        dev.requireView().findViewById<View>(R.id.copy_token)!!.performClick()
        assertEquals("token-kid1", page.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        // Closing it loads the page again.
        val before = server.requestCount
        // Popping the back stack removes the developer page, and the count taken before shows that
        // exactly one new request follows.
        page.supportFragmentManager.popBackStack()
        settle { server.requestCount > before }
        assertEquals(before + 1, server.requestCount)
        page.findViewById<View>(R.id.header)!!.performClick()
        assertEquals(PinkfongID.ACTION_PROFILE, shadowOf(page).nextStartedActivity.action)
        // Signs the session out again, since the other tests share PurchaseSession.
        PurchaseSession.logout(true)
    }
}
