/*
 * Activity whose onCreate only hands off to AboutParentActivity and adds no behaviour of its own.
 */
package kr.co.sysavan.anicommon;

import android.os.Bundle;

import kr.co.sysavan.sspabout.AboutParentActivity;

public final class AboutActivity extends AboutParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }
}
