package ui;

import kotlin.Unit;

import kr.co.sysavan.moreapps.MoreAppsView;

import membership.KidsLockDelegate;

import popup.MoreAppsDialog;

/**
 * Runs completeBlock, routed through the view's kids-lock delegate when one is set.
 */
public final class CompleteRunnable implements Runnable {
    public final MoreAppsView view;
    public final Runnable completeBlock;
    public final String methodName;

    public void run() {
        // methodName is not used.
        MoreAppsView.ShowKidsLockDelegate delegate = view.showKidsLockDelegate;
        if (delegate != null) {
            // A delegate of any other type fails at this cast.
            KidsLockDelegate activityDelegate = (KidsLockDelegate) delegate;
            // With confirmation on, confirming runs the block and cancelling does nothing.
            // Otherwise it completes at once.
            if (activityDelegate.showConfirm) {
                MoreAppsDialog dialog = new MoreAppsDialog(activityDelegate.activity, () -> {
                    completeBlock.run();
                    return Unit.INSTANCE;
                }, null);
                dialog.show();
            } else {
                completeBlock.run();
            }
        }
        else {
            // No delegate: the block runs directly with no confirmation.
            completeBlock.run();
        }

    }

    public CompleteRunnable(MoreAppsView view, Runnable completeBlock, String methodName) {
        this.view = view;
        this.completeBlock = completeBlock;
        this.methodName = methodName;
    }
}
