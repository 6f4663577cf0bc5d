/*
 * Gives ad code the banner AdView, the Cocos2d-x host activity and a way to show feedback text.
 */
package kr.co.sysavan.kidscoloringfun;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.lib.Cocos2dxActivity;

public interface AdsView {
    AdView getAdView();
    void showFeedBackText(String text);
    Cocos2dxActivity getCocos2dxActivity();
}
