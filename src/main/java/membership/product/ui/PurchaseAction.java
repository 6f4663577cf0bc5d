package membership.product.ui;

import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest;

/**
 * A deferred purchase of one fixed request. Each invocation calls purchase again with that same
 * request.
 */
public final class PurchaseAction extends ic.k_2 implements hc.a_2 {
    public final ProductFragment fragment;
    public final PurchaseRequest request;

    @Override
    public final Object i() {
        this.fragment.getViewModel().purchase(this.request);
        return yb.k_2.a;
    }

    public PurchaseAction(ProductFragment fragment, PurchaseRequest request) {
        super(0);
        this.fragment = fragment;
        this.request = request;
    }
}
