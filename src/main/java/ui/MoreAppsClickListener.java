package ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.moreapps.MoreAppsView;

public final class MoreAppsClickListener implements View.OnClickListener {
    public final MoreAppsView view;

    public void onClick(View it) {
        int default_value = MoreAppsView.DEFAULT_VALUE;
        MoreAppsView moreAppsView = this.view;
        Intrinsics.checkNotNullParameter(moreAppsView, "this$0");
        // Posting defers the close until the click dispatch has finished. No result bundle is
        // passed.
        moreAppsView.post(new ReloadRunnable(moreAppsView, (BundleHolder) null));
    }

    public MoreAppsClickListener(MoreAppsView view) {
        this.view = view;
    }
}
