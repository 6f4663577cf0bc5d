/*
 * Decides whether one Ptv product can be bought and which message to show, given a subscriptions
 * list of Ptv entries. Flags on the product itself are checked first and decide the result
 * outright. Otherwise the result depends on whether store details exist, whether a total or a Ptv
 * subscription is held, the product's kind, the login state and which Pid holds the subscription.
 * The result is Purchasable or Unpurchasable with a message, Available, or None.
 */
package membership.product.ui;

import app.membership.product.common.PurchaseBundle;
import app.membership.product.common.StatusResolver;

import java.util.ArrayList;
import java.util.Iterator;

import kr.co.sysavan.pinkfongid.membership.data.Product;
import kr.co.sysavan.pinkfongid.membership.data.ProductKt;

public final class PtvStatusResolver implements StatusResolver<Product.Ptv> {
    public final PtvStatusResolver.StartHandler startHandler = new PtvStatusResolver.StartHandler();
    public final PtvStatusResolver.PurchaseHandler purchaseHandler = new PtvStatusResolver.PurchaseHandler();
    public final PtvStatusResolver.SubscriptionHandler subscriptionHandler = new PtvStatusResolver.SubscriptionHandler();

    public static final class StartHandler { }
    public final class SubscriptionHandler { }

    public final class PurchaseHandler { }

    @Override
    public final StatusResolver.Status resolveStatus(PurchaseBundle bundle, ArrayList subscriptions) {
        // The bundle's product must be a Product.Ptv; any other type throws ClassCastException.
        Product.Ptv ptv = (Product.Ptv) bundle.getProduct();
        StatusResolver.Status purchasableStatus;
        // Status flags set on the product itself take precedence
        if (ptv.isPurchasableNotice() | ptv.isPurchasableWarning()) {
            String message = ptv.getStatusMessage();
            if (message != null) {
                purchasableStatus = new StatusResolver.Status.Purchasable(message);
            } else {
                purchasableStatus = StatusResolver.Status.None.INSTANCE;
            }
        } else if (!(ptv.isBlocked() | ptv.isSoldOut() | ptv.isExpired() | ptv.isHidden() | ptv.isRestricted())) {
            purchasableStatus = null;
        } else {
            String message = ptv.getStatusMessage();
            if (message != null) {
                purchasableStatus = new StatusResolver.Status.Unpurchasable(message);
            } else {
                purchasableStatus = StatusResolver.Status.None.INSTANCE;
            }
        }
        if (purchasableStatus != null) {
            return purchasableStatus;
        }
        StatusResolver.Status status;
        // Without store details, no subscription is checked and the result is None.
        if (ptv.getStoreDetails() == null) {
            status = StatusResolver.Status.None.INSTANCE;
        } else if (ProductKt.hasSubscribedTotalSubs(subscriptions)) {
            // Ptv-subs product while a total subscription is held. When logged in and the current
            // Pid holds the total subscription, the product's own Pid decides: the current Pid
            // gives AlreadySubsSubscribed, another Pid gives a login-required refusal, and neither
            // gives a Purchasable notice. A total subscription held by another Pid gives a
            // refusal, and neither case gives None.
            if (ptv.isPtvSubs()) {
                if (bundle.isLoggedIn()) {
                    status = ProductKt.isTotalSubsSubscribedByCurrentPid(subscriptions)
                            ? ptv.isSubscribedByCurrentPid()
                            ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.getReasonMessage())
                            : ptv.isSubscribedByOtherPid()
                            ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPidAndRequireLogin.getReasonMessage())
                            : new StatusResolver.Status.Purchasable(Product.Ptv.PurchasableStatus.SubscribedTotalSubsByCurrentPidButCanPurchase.getNoticeMessage())
                            : ProductKt.isTotalSubsSubscribedByOtherPid(subscriptions)
                            ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPid.getReasonMessage())
                            : StatusResolver.Status.None.INSTANCE;
                } else {
                    // In this branch a logged-out user gets the same login-required refusal
                    // whoever holds the subscription.
                    status = new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.getReasonMessage());
                }
            } else if (ptv.isTotalSubs()) {
                if (bundle.isLoggedIn()) {
                    // Total-subs product: if it is already subscribed, isPurchasedByCurrentPid
                    // picks between AlreadySubsSubscribed and the other-Pid refusal. If it is not,
                    // it is Available only when the current Pid holds the total subscription.
                    status = ptv.isSubscribed()
                            ? ptv.isPurchasedByCurrentPid()
                            ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.getReasonMessage())
                            : new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPid.getReasonMessage())
                            : ProductKt.isTotalSubsSubscribedByCurrentPid(subscriptions) ? StatusResolver.Status.Available.INSTANCE
                            : new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPid.getReasonMessage());
                } else {
                    status = new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.getReasonMessage());
                }
            } else {
                // A product that is neither Ptv-subs nor total-subs resolves to None.
                status = StatusResolver.Status.None.INSTANCE;
            }
        } else {
            // Linear search that stops at the first entry with isSubscribedPtvSubs(). An empty
            // list skips the loop and leaves false. For [a, b] where only b matches, the flag
            // becomes true on the second step.
            boolean hasSubscribedPtvSubs = false;
            if (!subscriptions.isEmpty()) {
                Iterator iterator = subscriptions.iterator();
                while (iterator.hasNext()) {
                    // Every entry is cast to Product.Ptv, so any other element type throws
                    // ClassCastException.
                    if (((Product.Ptv) iterator.next()).isSubscribedPtvSubs()) {
                        hasSubscribedPtvSubs = true;
                        break;
                    }
                }
            }
            if (hasSubscribedPtvSubs) {
                if (ptv.isPtvSubs()) {
                    if (bundle.isLoggedIn()) {
                        // The other-Pid check comes before the current-Pid check, so if both
                        // helpers return true the other-Pid refusal wins. For the current Pid, an
                        // already subscribed product is refused and any other product is
                        // Available. Neither case gives None.
                        status = ProductKt.isPtvSubsSubscribedByOtherPid(subscriptions)
                                ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPid.getReasonMessage())
                                : ProductKt.isPtvSubsSubscribedByCurrentPid(subscriptions)
                                ? ptv.isSubscribed()
                                ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.getReasonMessage())
                                : StatusResolver.Status.Available.INSTANCE : StatusResolver.Status.None.INSTANCE;
                    } else {
                        // When logged out, the product's own subscribed flag is checked first, and
                        // only then the Pid holding the Ptv subscription in the list.
                        status = ptv.isSubscribed()
                                ? ptv.isSubscribedByCurrentPid()
                                ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.getReasonMessage())
                                : new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPidAndRequireLogin.getReasonMessage())
                                : ProductKt.isPtvSubsSubscribedByOtherPid(subscriptions)
                                ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPidAndRequireLogin.getReasonMessage())
                                : StatusResolver.Status.Available.INSTANCE;
                    }
                } else if (ptv.isTotalSubs()) {
                    if (bundle.isLoggedIn()) {
                        // Same order as the Ptv-subs case: the product's own subscription, then a
                        // Ptv subscription held by another Pid, then one held by the current Pid.
                        // When none applies the result is None.
                        status = ptv.isSubscribed()
                                ? ptv.isPurchasedByCurrentPid()
                                ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.AlreadySubsSubscribed.getReasonMessage())
                                : new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPid.getReasonMessage())
                                : ProductKt.isPtvSubsSubscribedByOtherPid(subscriptions)
                                ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedPtvSubsByOtherPid.getReasonMessage())
                                : ProductKt.isPtvSubsSubscribedByCurrentPid(subscriptions) ? StatusResolver.Status.Available.INSTANCE : StatusResolver.Status.None.INSTANCE;
                    } else {
                        // When logged out, a subscribed total-subs product is refused, and an
                        // unsubscribed one is Purchasable with the login notice.
                        status = ptv.isSubscribed()
                                ? new StatusResolver.Status.Unpurchasable(Product.Ptv.UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.getReasonMessage())
                                : new StatusResolver.Status.Purchasable(Product.Ptv.PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.getNoticeMessage());
                    }
                } else {
                    status = StatusResolver.Status.None.INSTANCE;
                }
            } else {
                // With no subscription held, a Ptv-subs product is Available whatever the login
                // state. A total-subs product needs login when logged out and is Available when
                // logged in. Any other kind returns None. The early returns skip the final
                // assignment.
                if (!ptv.isPtvSubs()) {
                    if (!ptv.isTotalSubs()) {
                        return StatusResolver.Status.None.INSTANCE;
                    }
                    if (!bundle.isLoggedIn()) {
                        return new StatusResolver.Status.Purchasable(Product.Ptv.PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.getNoticeMessage());
                    }
                }
                status = StatusResolver.Status.Available.INSTANCE;
            }
        }
        return status;
    }
}
