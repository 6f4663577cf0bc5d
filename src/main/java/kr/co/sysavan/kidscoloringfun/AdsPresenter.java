/*
 * Contract for loading, showing and closing banner, interstitial and rewarded ads, and for
 * checking interstitial readiness.
 */
package kr.co.sysavan.kidscoloringfun;

public interface AdsPresenter {
    void onCreate();
    void loadBanner();
    void showBanner();
    void closeBanner();
    void loadInterstitial();
    boolean isLoadedInterstitial();
    void showInterstitial();
    void loadRewarded();
    void showRewarded();
}
