/*
 * Declares the membership purchase operations the app calls; implementations choose how items are
 * bought, synced and cached.
 */
package app.membership

import bd.LogoutListener
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams

/** The membership's purchases: buy, sync with the market, what is owned, log out. */
interface MembershipHelper {
    fun purchase(params: PurchaseParams)

    fun sync(params: SyncParams)

    fun getOwnedItems(): List<OwnedItem>

    /**
     * Unlike getOwnedItems, returns only the product ids, as a list the caller may change.
     */
    fun getOwnedItemIds(): MutableList<String>

    fun logoutAndSync(listener: LogoutListener)
}
