/*
 * Closes the more-apps view on any click by posting a close task to the view's queue instead of
 * closing inside the click handler.
 */
package ui;

import android.view.View;

import kr.co.sysavan.moreapps.MoreAppsView;

public final class MoreAppsClickListener implements View.OnClickListener {
    public final MoreAppsView view;

    public void onClick(View v) {
        view.post(new CloseRunnable(view, null));
    }

    public MoreAppsClickListener(MoreAppsView view) {
        this.view = view;
    }
}
