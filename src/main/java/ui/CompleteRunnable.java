package ui;

import actions.ViewAction;

import android.app.Activity;

import delegates.ActivityDelegate;
import delegates.CancelListener;
import delegates.ConfirmListener;

import dialogs.ConfirmDialog;

import internal.Checks;

import kr.co.sysavan.moreapps.MoreAppsView;

import tasks.CompletionTask;

/**
 * Runs completeBlock, routed through the view's delegate when one is set and enabled.
 */
public final class CompleteRunnable implements Runnable {
    public final MoreAppsView view;
    public final Runnable completeBlock;
    public final String methodName;

    public void run() {
        int default_value = MoreAppsView.DEFAULT_VALUE;
        MoreAppsView moreAppsView = view;
        Checks.checkNotNullParameter(moreAppsView, "this$0");
        Runnable completeBlock = this.completeBlock;
        Checks.checkNotNullParameter(completeBlock, "$completeBlock");
        // methodName is only null-checked here and otherwise unused.
        Checks.checkNotNullParameter(this.methodName, "$methodName");
        MoreAppsView.Delegate delegate = moreAppsView.delegate;
        if (delegate != null && moreAppsView.delegateEnabled) {
            CompletionTask completionTask = new CompletionTask(moreAppsView, completeBlock);
            ViewAction viewAction = new ViewAction(4, moreAppsView);
            // A delegate of any other type fails at this cast.
            ActivityDelegate activityDelegate = (ActivityDelegate) delegate;
            Activity activity = activityDelegate.activity;
            Checks.checkNotNullParameter(activity, "$activity");
            // With confirmation on, confirming runs the completion task and cancelling runs the
            // view action instead. Otherwise it completes at once.
            if (activityDelegate.showConfirm) {
                ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmListener(completionTask), new CancelListener(viewAction));
                dialog.show();
            } else {
                completionTask.run();
            }
        }
        else {
            // No delegate, or delegate disabled: the block runs directly with no confirmation.
            completeBlock.run();
        }

    }

    public CompleteRunnable(MoreAppsView view, Runnable completeBlock, String methodName) {
        this.view = view;
        this.completeBlock = completeBlock;
        this.methodName = methodName;
    }
}
