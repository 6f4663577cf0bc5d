package ui;

import android.view.KeyEvent;
import android.view.View;

import kr.co.sysavan.moreapps.MoreAppsView;

public final class MoreAppsKeyListener implements View.OnKeyListener {
    public final MoreAppsView view;

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back is consumed on both down and up, but the close is posted only once, on up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            consumed = true;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                view.post(new CloseRunnable(view, null));
            }
        }
        return consumed;
    }

    public MoreAppsKeyListener(MoreAppsView view) {
        this.view = view;
    }
}
