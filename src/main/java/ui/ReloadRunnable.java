package ui;

import android.view.ViewGroup;
import android.view.ViewParent;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.moreapps.MoreAppsView;

/**
 * Closes the view. A set close handler receives it with the result, which may be null. Without a
 * handler, the view is removed from a ViewGroup parent; a detached view is left alone.
 */
public final class ReloadRunnable implements Runnable {
    public final MoreAppsView view;
    public final BundleHolder result;

    public void run() {
        int default_value = MoreAppsView.DEFAULT_VALUE;
        MoreAppsView moreAppsView = view;
        Intrinsics.checkNotNullParameter(moreAppsView, "this$0");
        MoreAppsView.OnCloseMoreAppsHandler closeHandler = moreAppsView.onCloseMoreAppsHandler;
        if (closeHandler != null) {
            closeHandler.onCloseRequested(moreAppsView, result);
        } else if (moreAppsView.getParent() != null) {
            ViewParent vp = moreAppsView.getParent();
            ViewGroup vg = vp instanceof ViewGroup ? (ViewGroup) vp : null;

            if (vg != null) {
                vg.removeView(moreAppsView);
            }
        }
    }

    public ReloadRunnable(MoreAppsView view, BundleHolder result) {
        this.view = view;
        this.result = result;
    }
}
