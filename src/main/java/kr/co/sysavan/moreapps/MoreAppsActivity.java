package kr.co.sysavan.moreapps;

import android.os.Bundle;

import androidx.appcompat.app.c_2;

import w0.e_2;

public final class MoreAppsActivity extends c_2 {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view builds its own layout, so no layout resource is set here. The close handler is
        // given this activity.
        MoreAppsView view = new MoreAppsView(this);
        setContentView(view);
        view.setOnCloseMoreAppsHandler(new e_2(this));
    }
}
