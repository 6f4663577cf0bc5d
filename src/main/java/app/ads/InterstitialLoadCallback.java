/*
 * Bridges the Mobile Ads load callback to a suspended coroutine: whichever of the two callbacks
 * fires resumes continuation, and both first log through AdmobHelper's logger.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlin.coroutines.Continuation;

import kr.co.sysavan.kidscoloringfun.AdmobHelper;

/**
 * Hands the loaded ad to continuation, or null when loading fails, so the waiting side sees
 * failure as null rather than an error.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
   /**
    * Owned by the coroutine that awaits the ad; a continuation may be resumed only once, so one
    * callback instance serves a single load.
    */
   public final Continuation<InterstitialAd> continuation;
   
   @Override
   public void onAdFailedToLoad(final LoadAdError adError) {
      AdmobHelper.logger.log("InterstitialAdLoadCallback.onAdFailedToLoad() " + adError, null);
      continuation.resumeWith(null);
   }
   
   @Override
   public void onAdLoaded(final InterstitialAd interstitialAd) {
      AdmobHelper.logger.log("InterstitialAdLoadCallback.onAdLoaded()", null);
      continuation.resumeWith(interstitialAd);
   }
   
   public InterstitialLoadCallback(final Continuation<InterstitialAd> continuation) {
      this.continuation = continuation;
   }
}
