/*
 * Each click hands straight to the fragment's view model, which runs the restore and whatever
 * follows it.
 */
package membership.common.ui

import android.view.View
import membership.product.ui.ProductFragment

/** The restore button (kind 1: the TV page). */
class RestoreClickListener(private val kind: Int, private val fragment: ProductFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.getViewModel().restore()
}
