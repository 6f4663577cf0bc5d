package app.ads;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;

import kr.co.sysavan.kidscoloringfun.GameActivity;

public final class RemoteConfigListener implements OnCompleteListener<Boolean> {
   public final GameActivity activity;

   public final boolean testMode;

   public RemoteConfigListener(GameActivity activity, boolean testMode) {
      this.activity = activity;
      this.testMode = testMode;
   }

   /**
    * The result is only logged, so remoteConfigFetched becomes true whatever the fetch outcome. The id
    * lookup starts only when testMode is set.
    */
   @Override
   public void onComplete(Task<Boolean> result) {
      GameActivity.logger.log("RemoteConfig fetchAndActivate complete: " + result.isSuccessful(), null);

      activity.remoteConfigFetched.setValue(true);
      if (this.testMode) {
         FirebaseInstallations.getInstance().getId().addOnCompleteListener(activity,
               task -> GameActivity.logger.log("Firebase installation id: " + task.getResult(), null));
      }
   }
}
