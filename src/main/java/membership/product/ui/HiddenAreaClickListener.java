/*
 * Forwards taps on the hidden area to the host activity, but only once the fragment's
 * VisibilityChecker reports that it is triggered.
 */
package membership.product.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.membership.product.common.ProductHost;

public final class HiddenAreaClickListener implements View.OnClickListener {
    public final ProductFragment fragment;
    @Override
    public final void onClick(View view) {
        if (fragment.visibilityChecker.isTriggered()) {
            FragmentActivity activity = fragment.requireActivity();
            // An activity that does not implement ProductHost is not cast; the tap is simply
            // dropped.
            ProductHost listener = activity instanceof ProductHost ? (ProductHost) activity : null;
            if (listener != null) {
                listener.onHiddenAreaTriggered();
            }
        }
    }

    public HiddenAreaClickListener(ProductFragment fragment) {
        this.fragment = fragment;
    }
}
