/*
 * Shows a MoreAppsView as the whole screen and finishes the activity on any close request,
 * ignoring the result bundle.
 */
package kr.co.sysavan.moreapps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class MoreAppsActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoreAppsView view = new MoreAppsView(this);
        setContentView(view);
        view.setOnCloseMoreAppsHandler((closed, result) -> finish());
    }
}
