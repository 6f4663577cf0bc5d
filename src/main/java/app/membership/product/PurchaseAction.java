/*
 * Wraps one purchase request as a no-argument callback. When run, it hands the request to the
 * fragment's view model and returns Unit; nothing happens until invoke is called.
 */
package app.membership.product;

import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest;

public final class PurchaseAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
   public final MembershipProductFragment fragment;
   public final PurchaseRequest request;

   public PurchaseAction(final MembershipProductFragment fragment, final PurchaseRequest request) {
      super(0);
      this.fragment = fragment;
      this.request = request;
   }

   @Override
   public Object invoke() {
      fragment.getViewModel().purchase(this.request);
      return kotlin.Unit.INSTANCE;
   }
}
