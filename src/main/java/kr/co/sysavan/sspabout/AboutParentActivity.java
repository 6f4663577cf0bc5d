/*
 * Shows one centered line, the app label followed by the version, built in code without a layout.
 */
package kr.co.sysavan.sspabout;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The about page: the app's name and version. Back closes it.
 */
public class AboutParentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty if the lookup fails, leaving just the label and a trailing space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the running package is always found
        }
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        // For example, label "Demo" and version "1.2" show "Demo 1.2".
        textView.setText(getApplicationInfo().loadLabel(getPackageManager()) + " " + version);
        setContentView(textView);
    }
}
