/*
 * Used as the closing callback of a more-apps view, so it receives the view and the result the
 * view closed with.
 */
package action

import android.view.ViewGroup
import kr.co.sysavan.moreapps.MoreAppsView
import kr.co.sysavan.pinkfongid.membership.MembershipActivityResultLauncher
import ui.BundleHolder

/**
 * Closes the more-apps view. When the page closed with the action "purchaseopen", the membership
 * page opens next; onClosed (when given) runs last.
 */
class MoreAppsCloseAction(
    private val page: MembershipActivityResultLauncher.MembershipPage,
    private val onClosed: (() -> Unit)?,
) : (MoreAppsView, BundleHolder?) -> Unit {
    override fun invoke(view: MoreAppsView, result: BundleHolder?) {
        (view.parent as? ViewGroup)?.removeView(view)
        // A null result, bundle or action counts as no match; e.g. "PurchaseOpen_tv" matches,
        // since the test looks for a substring and ignores case.
        if (result?.bundle?.getString("action")?.contains("purchaseopen", ignoreCase = true) == true) {
            page.launch(null)
        }
        onClosed?.invoke()
    }
}
