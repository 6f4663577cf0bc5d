/*
 * Receives the token that TokenRequester fetched and hands it to the page's view model.
 */
package app.membership.callback

import app.support.ToastHelper
import membership.product.ui.PreLiveFragment

/** The token asked for on the hidden page: kept in the developers' settings, and told in a toast. */
class RgTokenCallback(private val fragment: PreLiveFragment) : (String?) -> Unit {
    override fun invoke(token: String?) {
        // A null token, as when signed out, is stored as null too.
        fragment.viewModelLazy.value.devSettings.rgToken = token
        ToastHelper.showMessage(fragment.requireContext(), "Rg token: $token")
    }
}
