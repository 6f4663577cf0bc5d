package app.ads;

import ac.e_2;

import i6.i_2;

import kr.co.sysavan.kidscoloringfun.AdmobHelper;

/**
 * Hands the loaded ad to continuation, or null when loading fails, so the waiting side sees
 * failure as null rather than an error.
 */
public final class InterstitialCallback extends s6.b_2 {
   public final e_2<s6.a_2> continuation;
   
   @Override
   public void e(final i_2 adError) {
      AdmobHelper.logger.log("InterstitialAdLoadCallback.onAdFailedToLoad() " + adError, null);
      continuation.g(null);
   }
   
   @Override
   public void f(final Object loadedAd) {
      s6.a_2 interstitialAd = (s6.a_2) loadedAd;
      AdmobHelper.logger.log("InterstitialAdLoadCallback.onAdLoaded()", null);
      continuation.g(interstitialAd);
   }
   
   public InterstitialCallback(final ac.i_2 continuation) {
      this.continuation = continuation;
   }
}
