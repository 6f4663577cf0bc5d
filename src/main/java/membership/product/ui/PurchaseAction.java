/*
 * Wraps one PurchaseRequest as a no-argument function; invoking it passes the request to the
 * fragment's ProductViewModel. The view model is resolved when the function is invoked, not when
 * it is constructed.
 */
package membership.product.ui;

import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest;

public final class PurchaseAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ProductFragment fragment;
    public final PurchaseRequest request;

    @Override
    public final Object invoke() {
        this.fragment.getViewModel().purchase(this.request);
        return kotlin.Unit.INSTANCE;
    }

    public PurchaseAction(ProductFragment fragment, PurchaseRequest request) {
        super(0);
        this.fragment = fragment;
        this.request = request;
    }
}
