/*
 * Concrete ProductActivity for the interactive membership page, supplying the fragment to show and
 * the remote that loads its products.
 */
package kr.co.sysavan.pinkfongid.membership

import androidx.fragment.app.Fragment
import app.membership.product.MembershipProductFragment
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.interactive.InteractiveProductRemoteImpl
import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.ProductActivity

/** The membership page that MembershipProxy.membershipPage opens: the app's (interactive) products. */
class MembershipActivity : ProductActivity() {
    override fun createPage(): Fragment = MembershipProductFragment()

    /**
     * ProductApiService holds no fields, so a new one per call shares no state.
     */
    override fun createRemote(): ProductRemote = InteractiveProductRemoteImpl(ProductApiService())
}
