package app.ads;

import db.e_2;
import db.f_2;

import g8.d_2;
import g8.i_2;

import kr.co.sysavan.kidscoloringfun.GameActivity;

import q4.h0_2;

public final class RemoteConfigListener implements d_2 {
   public final GameActivity activity;

   public final boolean showConsent;

   public RemoteConfigListener(GameActivity activity, boolean showConsent) {
      this.activity = activity;
      this.showConsent = showConsent;
   }

   /**
    * The result is only logged, so adFreeState becomes true whatever the fetch outcome. The id
    * lookup starts only when showConsent is set.
    */
   @Override
   public void n(i_2 result) {
      GameActivity.logger.log("RemoteConfig fetchAndActivate complete: " + result.q(), null);

      GameActivity activity = this.activity;
      activity.adFreeState.setValue(true);
      if (this.showConsent) {
         Object ignored = e_2.m;
         ((e_2) w9.e_2.c().b(f_2.class)).getId().b(new h0_2(activity));
      }
   }
}
