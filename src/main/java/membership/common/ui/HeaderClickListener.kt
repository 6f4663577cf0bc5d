/*
 * Opens the account through the hosting activity; requireActivity throws if the fragment is
 * detached, and the cast fails if the host is not a ProductActivity.
 */
package membership.common.ui

import android.view.View
import androidx.fragment.app.Fragment
import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.ProductActivity

/** The header opens the account: kind 1 on the TV page, 0 on the interactive page, both hosted by a ProductActivity. */
class HeaderClickListener(private val kind: Int, private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View) = (fragment.requireActivity() as ProductActivity).openAccount()
}
