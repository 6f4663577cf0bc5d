/*
 * One class serves three callback interfaces through a single owner object. As a listener-group
 * event, it passes a SelectionInfo owner to a player listener's onSelectionChanged. As an insets
 * listener, it hands a MoreAppsView owner to MoreAppsView.applyInsets. As an observer, it takes a
 * PurchaseFlow owner and a Product value and shows the dialog that fits the product's state. Each
 * instance is usable through one of these methods only, because each method casts owner and a
 * mismatch raises ClassCastException.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import config.SdkConfig;

import dialogs.AlreadyPurchasedConfirmListener;
import dialogs.AlreadySubscribedConfirmListener;
import dialogs.DialogClickListener;
import dialogs.LoginCancelListener;
import dialogs.OtherStoreSubscriptionConfirmListener;
import dialogs.OtherStoreUpgradeConfirmListener;
import dialogs.ProductDialogs;
import dialogs.SubscribedConfirmListener;

import events.ListenerGroup;

import insets.InsetsData;
import insets.InsetsListener;

import kr.co.sysavan.moreapps.MoreAppsView;
import kr.co.sysavan.pinkfongid.membership.data.Product;
import kr.co.sysavan.ssgamelib.R;

import player.PlayerApi;

import purchase.FlowCallback;
import purchase.PurchaseFlow;

import selection.SelectionInfo;

import ui.Alerts;

// Each interface method casts owner to the type that its callback was created for.
public final class ProductCallback implements ListenerGroup.Event, InsetsListener, Observer {
    /**
     * Holds a SelectionInfo, a PurchaseFlow or a MoreAppsView, depending on which interface method
     * this instance is called through.
     */
    public final Object owner;

    /**
     * Forwards the owner selection to the given listener, which must be a PlayerApi.Listener.
     */
    @Override
    public final void invoke(Object listener) {
        SelectionInfo selection = (SelectionInfo) this.owner;
        ((PlayerApi.Listener) listener).onSelectionChanged(selection);
    }

    /**
     * Builds dialog params from the flow's activity, the new product and a FlowCallback made from
     * the flow. It then checks the product's state in a fixed order and acts on the first check
     * that is true. A product that is neither Ptv nor Interactive gets no dialog.
     */
    @Override
    public final void onChanged(Object value) {
        PurchaseFlow flow = (PurchaseFlow) this.owner;
        Product product = (Product) value;
        FlowCallback callback = new FlowCallback(flow);
        FragmentActivity activity = flow.activity;
        ProductDialogs.Params params = new ProductDialogs.Params(activity, product, callback);
        // Reads the product back from params, so every check below works on what the dialogs will
        // receive.
        Product selected = params.product;
        boolean isPtv = selected instanceof Product.Ptv;
        Context context = params.context;
        // Each product state maps to its own dialog.
        if (isPtv) {
            if (!isPtv) {
                String s = "Failed requirement.".toString();
                throw new IllegalArgumentException(s);
            }
            Product.Ptv ptv = (Product.Ptv) selected;
            // Loading with the context runs before every state query below.
            ptv.load(context);
            // The first true check wins. For example, a Ptv that can both be purchased and
            // upgraded gets only the purchase dialog.
            if (ptv.canPurchase()) {
                ProductDialogs.showPurchaseDialog(params);
            } else if (ptv.canUpgrade()) {
                ProductDialogs.showUpgradeDialog(params);
            } else if (ptv.canChangeInOtherStore()) {
                // Each alert branch builds a builder with a message resource and a button whose
                // listener receives params.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a(R.string.ready_for_down_up_grade_other_store);
                AlertDialog.Builder configured = builder.setNegativeButton(R.string.membership_confirm,
                        new OtherStoreUpgradeConfirmListener(params));
                configured.a.k = false;
            } else if (ptv.isSubscribedInOtherStore()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a(R.string.subscribed_from_other_store);
                AlertDialog.Builder configured = builder.setNegativeButton(R.string.membership_confirm,
                        new OtherStoreSubscriptionConfirmListener(params));
                configured.a.k = false;
            } else if (ptv.canDowngrade()) {
                ProductDialogs.showDowngradeDialog(params);
            } else if (ptv.needsRestore()) {
                ProductDialogs.showRestoreDialog(params);
            } else if (ptv.needsLogin()) {
                ProductDialogs.showLoginDialog(params);
            } else if (ptv.isSubscribedByOtherAccount()) {
                // This branch gets two buttons: cancel with LoginCancelListener, and login with a
                // DialogClickListener built from 1 and params.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a(R.string.subscrbied_ptv_subs_by_other_pid_and_require_login);
                AlertDialog.Builder configured = builder.setNegativeButton(R.string.membership_cancel,
                                new LoginCancelListener(params))
                        .setPositiveButton(R.string.membership_do_login, new DialogClickListener(1, params));
                configured.a.k = false;
            } else if (ptv.canChangePlan()) {
                ProductDialogs.showChangePlanDialog(params);
            } else if (ptv.isAlreadySubscribed()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.a(R.string.already_subscribed);
                AlertDialog.Builder configured = builder.setNegativeButton(R.string.membership_confirm,
                        new AlreadySubscribedConfirmListener(params));
                configured.a.k = false;
            }
        } else {
            // A non-Ptv product is handled only when it is Interactive, and anything else falls
            // through with no dialog.
            boolean isInteractive = selected instanceof Product.Interactive;
            if (isInteractive) {
                if (!isInteractive) {
                    String s = "Failed requirement.".toString();
                    throw new IllegalArgumentException(s);
                }
                Product.Interactive interactive = (Product.Interactive) selected;
                interactive.load(context);
                // The Interactive order differs from the Ptv order. Any subscribed state is
                // checked first, and login comes before restore. So an item that needs both login
                // and restore gets the login dialog here, while a Ptv in that state gets the
                // restore dialog.
                if (interactive.isSubscribed() || interactive.isSubscribedWithPtv()
                        || interactive.isSubscribedWithOtherAccount()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.a(R.string.common_subscribed_text);
                    AlertDialog.Builder configured = builder.setNegativeButton(R.string.membership_confirm,
                            new SubscribedConfirmListener(params));
                    configured.a.k = false;
                } else if (interactive.canPurchase()) {
                    ProductDialogs.showPurchaseDialog(params);
                } else if (interactive.canUpgrade()) {
                    ProductDialogs.showUpgradeDialog(params);
                } else if (interactive.canDowngrade()) {
                    ProductDialogs.showDowngradeDialog(params);
                } else if (interactive.needsLogin()) {
                    ProductDialogs.showLoginDialog(params);
                } else if (interactive.needsRestore()) {
                    ProductDialogs.showRestoreDialog(params);
                } else if (interactive.canChangePlan()) {
                    ProductDialogs.showChangePlanDialog(params);
                } else if (interactive.isAlreadyPurchased()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.a(R.string.already_purchased);
                    AlertDialog.Builder configured = builder.setNegativeButton(R.string.membership_confirm,
                            new AlreadyPurchasedConfirmListener(params));
                    configured.a.k = false;
                } else {
                    // This fallback runs when no state matched. In debug mode the message is a
                    // fixed prefix plus the product's status; otherwise it is the localized
                    // item-unavailable text.
                    Alerts.show(context,
                            SdkConfig.debugMode ? "\uad6c\ub9e4\ubd88\uac00 Dialog error state : " + interactive.getStatus()
                            : Alerts.getText(context, R.string.membership_item_unavailable));
                }
            }
        }
    }

    public ProductCallback(Object owner) {
        this.owner = owner;
    }

    /**
     * Lets MoreAppsView.applyInsets handle the view for its owner, then returns the same insets
     * object it received.
     */
    @Override
    public final InsetsData onApplyInsets(View view, InsetsData insets) {
        MoreAppsView.applyInsets((MoreAppsView) this.owner, view, insets);
        return insets;
    }
}
