package ui;

import android.view.KeyEvent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.moreapps.MoreAppsView;

public final class MoreAppsKeyListener implements View.OnKeyListener {
    public final MoreAppsView view;

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        MoreAppsView moreAppsView = this.view;
        Intrinsics.checkNotNullParameter(moreAppsView, "$it");
        boolean z = false;
        // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP. Back is consumed on both down and
        // up, but the close is posted only once, on up.
        if (keyCode == 4) {
            z = true;
            if (event.getAction() == 1) {
                moreAppsView.post(new ReloadRunnable(moreAppsView, (BundleHolder) null));
            }
        }
        return z;
    }

    public MoreAppsKeyListener(MoreAppsView view) {
        this.view = view;
    }
}
