/*
 * On a tap, asks TokenRequester for a token for the purchase session and hands the result to an
 * RgTokenCallback bound to this fragment.
 */
package membership.product.ui;

import android.view.View;

import app.membership.callback.RgTokenCallback;
import app.membership.purchase.TokenRequester;
import membership.PurchaseSession;

public final class RequestClickListener implements View.OnClickListener {
    public final PreLiveFragment fragment;
    @Override
    public final void onClick(View view) {
        // ensureReady() runs on every tap, before the request is made.
        TokenRequester.request(PurchaseSession.INSTANCE.ensureReady(), new RgTokenCallback(fragment));
    }

    public RequestClickListener(PreLiveFragment fragment) {
        this.fragment = fragment;
    }
}
