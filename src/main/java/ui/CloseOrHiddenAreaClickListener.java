/*
 * One click listener class serves two screens, with kind read on every click: a more-apps view's
 * close button, which posts a CloseRunnable with no result, and the product page's hidden area,
 * which tells the host activity once the fragment's tap series is complete.
 */
package ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import kr.co.sysavan.moreapps.MoreAppsView;

import app.membership.product.MembershipProductFragment;

import app.membership.product.common.ProductHost;

/**
 * Serves two targets: kind 0 expects a MoreAppsView and any other kind a
 * MembershipProductFragment. A mismatched target fails at the cast.
 */
public final class CloseOrHiddenAreaClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Typed as Object so both targets fit; the branch casts it.
     */
    public final Object target;

    public void onClick(View v) {

        switch (kind) {
            case 0:
                MoreAppsView moreAppsView = (MoreAppsView) target;
                // The close is posted so it runs after this click returns.
                moreAppsView.post(new CloseRunnable(moreAppsView, null));
                break;
            default:
                MembershipProductFragment membershipProductFragment = (MembershipProductFragment) target;
                // The click is silently ignored unless the hidden area's tap series is complete and the host
                // activity implements ProductHost.
                if (membershipProductFragment.visibilityChecker.isTriggered()) {
                    // requireActivity throws if the fragment is no longer attached.
                    FragmentActivity activity = membershipProductFragment.requireActivity();
                    ProductHost host = activity instanceof ProductHost ? (ProductHost) activity : null;
                    if (host != null) {
                        host.onHiddenAreaTriggered();
                    }
                }

        }
    }

    /**
     * kind and target are fixed here and must match, since nothing checks them before the cast.
     */
    public CloseOrHiddenAreaClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
