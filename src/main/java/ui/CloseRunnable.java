/*
 * Closes a more-apps view when run, as posted from its close click. The handler is read at run
 * time, so a handler set after posting still receives the close.
 */
package ui;

import android.view.ViewGroup;
import android.view.ViewParent;

import kr.co.sysavan.moreapps.MoreAppsView;

/**
 * Closes the view. A set close handler receives it with the result, which may be null. Without a
 * handler, the view is removed from a ViewGroup parent; a detached view is left alone.
 */
public final class CloseRunnable implements Runnable {
    public final MoreAppsView view;
    /**
     * May be null; it reaches the handler as given.
     */
    public final BundleHolder result;

    public void run() {
        MoreAppsView.OnCloseMoreAppsHandler closeHandler = view.onCloseMoreAppsHandler;
        if (closeHandler != null) {
            closeHandler.onCloseRequested(view, result);
        } else if (view.getParent() != null) {
            ViewParent vp = view.getParent();
            // A parent that is not a ViewGroup leaves the view attached.
            ViewGroup vg = vp instanceof ViewGroup ? (ViewGroup) vp : null;

            if (vg != null) {
                vg.removeView(view);
            }
        }
    }

    public CloseRunnable(MoreAppsView view, BundleHolder result) {
        this.view = view;
        this.result = result;
    }
}
