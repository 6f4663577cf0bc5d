/*
 * One listener class serves two buttons: for a more-apps view it retries by reloading the web
 * view, and for the product page it starts a restore. kind is read on every click and must match
 * target.
 */
package ui;

import android.view.View;

import kr.co.sysavan.moreapps.MoreAppsView;

import app.membership.product.MembershipProductFragment;

/**
 * kind 0 expects a MoreAppsView and any other kind a MembershipProductFragment. A mismatched
 * target fails at the cast.
 */
public final class RetryOrRestoreClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Typed as Object so both targets fit; each branch casts it.
     */
    public final Object target;

    public void onClick(View v) {

        switch (kind) {
            case 0:
                MoreAppsView moreAppsView = (MoreAppsView) target;
                // Reloads the web view from its start URL, not from the current page.
                moreAppsView.binding.webView.loadUrl(moreAppsView.startUrl);

                break;
            default:
                MembershipProductFragment membershipProductFragment = (MembershipProductFragment) target;
                // The restore is left entirely to the fragment's view model.
                membershipProductFragment.getViewModel().restore();

        }
    }

    /**
     * No check ties kind to target here.
     */
    public RetryOrRestoreClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
