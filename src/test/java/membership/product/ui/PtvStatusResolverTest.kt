/*
 * Tests the order in which PtvStatusResolver decides whether a plan can be bought: first the
 * product's own JSON flags, then whether store details are set, then the plans already held and
 * the sign-in state. ptv builds a Product.Ptv from flag text and, unless told not to, gives it
 * store details. status runs the resolver and turns its result into a short string: the message
 * for Purchasable or Unpurchasable, and the class name otherwise.
 */
package membership.product.ui

import app.membership.product.common.PurchaseBundle
import app.membership.product.common.StatusResolver.Status
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.Product.Ptv.PurchasableStatus
import kr.co.sysavan.pinkfongid.membership.data.Product.Ptv.UnPurchasableStatus
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PtvStatusResolverTest {
    /**
     * The flags are spliced into one JSON object after product_id, so they must be comma-separated
     * key-value pairs without braces; details = false leaves storeDetails unset.
     */
    private fun ptv(flags: String, details: Boolean = true) =
        Product.Ptv(JSONObject("""{"product_id":"p",$flags}""")).apply { if (details) storeDetails = SkuDetail("p", "1.00") }

    private fun status(product: Product.Ptv, loggedIn: Boolean, vararg held: Product.Ptv) =
        when (val s = PtvStatusResolver().resolveStatus(PurchaseBundle(product, loggedIn), arrayListOf(*held))) {
            is Status.Purchasable -> "Purchasable: ${s.message}"
            is Status.Unpurchasable -> "Unpurchasable: ${s.message}"
            else -> s.javaClass.simpleName
        }

    @Test
    fun productFlagsThenStoreDetailsThenHeldPlansDecide() {
        val tv = ptv(""""is_ptv_subs":true""")
        val all = ptv(""""is_total_subs":true""")
        // The product's own flags come first; without a message they give nothing to offer.
        assertEquals("Purchasable: Hurry", status(ptv(""""is_ptv_subs":true,"is_purchasable_notice":true,"status_message":"Hurry""""), true))
        assertEquals("None", status(ptv(""""is_ptv_subs":true,"is_blocked":true"""), true))
        // Flags that would sell give nothing while store details are missing.
        assertEquals("None", status(ptv(""""is_ptv_subs":true""", details = false), true))
        // Nothing held: a TV plan is sold at once, an all-services plan asks for a sign-in first.
        assertEquals("Available", status(tv, false))
        assertEquals("Purchasable: ${PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.noticeMessage}", status(all, false))
        assertEquals("Available", status(all, true))
        // An all-services plan held by this account still lets a TV plan be bought, with a notice.
        val allMine = ptv(""""is_total_subs":true,"is_subscribed":true,"is_subscribed_by_current_pid":true""")
        assertEquals("Purchasable: ${PurchasableStatus.SubscribedTotalSubsByCurrentPidButCanPurchase.noticeMessage}", status(tv, true, allMine))
        // Signed out, the same held plan counts as another account's and asks for a sign-in.
        assertEquals("Unpurchasable: ${UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.reasonMessage}", status(tv, false, allMine))
        // A TV plan held by another account blocks, even when one of this account is held too.
        val tvOther = ptv(""""is_ptv_subs":true,"is_subscribed":true,"is_subscribed_by_other_pid":true""")
        val tvMine = ptv(""""is_ptv_subs":true,"is_subscribed":true,"is_subscribed_by_current_pid":true""")
        assertEquals("Unpurchasable: ${UnPurchasableStatus.SubscribedPtvSubsByOtherPid.reasonMessage}", status(tv, true, tvOther, tvMine))
        // A TV plan held by this account does not stop an all-services plan from being bought.
        assertEquals("Available", status(all, true, tvMine))
    }
}
