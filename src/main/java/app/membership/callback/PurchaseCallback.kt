package app.membership.callback

import app.support.ToastHelper
import membership.product.ui.PreLiveFragment
import membership.product.ui.ProductViewModel

/** The token asked for on the hidden page: kept in the developers' settings, and told in a toast. */
class PurchaseCallback(private val fragment: PreLiveFragment) : (String?) -> Unit {
    override fun invoke(token: String?) {
        (fragment.viewModelLazy.value as ProductViewModel).devSettings.rgToken = token
        ToastHelper.showMessage(fragment.requireContext(), "Rg token: $token")
    }
}
