/*
 * Observed by both product pages, so fragment is typed as a plain Fragment.
 */
package app.membership.state

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.support.ToastHelper
import kr.co.sysavan.pinkfongid.membership.ui.view.NoticeArea
import kr.co.sysavan.ssgamelib.R
import membership.product.ui.ProductViewModel.ScreenState

/** A product page's load: the page's notices once loaded; a failed load is told in a toast. */
class ScreenStateObserver(private val fragment: Fragment) : Observer<ScreenState> {
    override fun onChanged(value: ScreenState) {
        when (value) {
            is ScreenState.Loaded -> fragment.requireView().findViewById<NoticeArea>(R.id.notices_area)!!.setNotices(value.notices)
            is ScreenState.Error -> ToastHelper.showMessage(fragment.requireContext(), value.message)
            // Nothing is shown while loading.
            ScreenState.Loading -> {}
        }
    }
}
