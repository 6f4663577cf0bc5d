/*
 * Holds app-wide identifiers and the Google in-app purchase config, and sets up Firebase and the
 * EvviVel push library at application start.
 */
package kr.co.sysavan.kidscoloringfun;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import kr.co.sysavan.SSGameIAP;
import kr.co.sysavan.evvivel.EvviVel;
import kr.co.sysavan.evvivel.EvviVelConfig;

public class Constants {
    public static final String MARKETID = "kr.co.sysavan.kidscoloringfun_android_googlemarket";
    public static final String CMSID = "YOUR_CMS_APP_ID";
    /**
     * The base64 key string goes to SSGameIAP's Google config factory once, when this class is
     * first loaded.
     */
    public static final SSGameIAP.Config IAP_CONFIG = SSGameIAP.Config.createForGoogle("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh+cyKhjqLXQb8ta8GZ6bGwDpNHpr9AVnmQ5r0OU9m5l0JpOmtK3owj+EjBHvNV8NruZ976Xg31RjLhTWQulcgO6G3JD59fvYUvXAxERhGkrusPkHLe2/3JAZ90Ng2vqIe8e1SgM+RDh8UO/6bnHbbaWJfKriTwT2rfc+vjGUi3SrYyWS5YhrSECRJLBmfXz/EO6I1PDkYRiPA3bwbZnx8UkBfJ4mk0ppDtZkC4M1R3yjrRqbfCp5QALZGqBI3DLIVETGhr11iyuQUJspfMu6hrKQRQvOVkoa51fg/zgO5W+GQRfOA5dEMrXcinU82s3F4NXaQ9Bt6NMMDI6xvZsbMwIDAQAB");

    public static void onApplicationCreate(Application application) {
        // Firebase is initialized before the FCM-based push config is built; call this once from
        // the Application's startup.
        FirebaseApp.initializeApp(application);
        EvviVelConfig pushConfig = EvviVelConfig.createDefaultConfig_FCM(application, CMSID);
        // Badges are switched on before the config reaches initializeEvviVel, so the setting
        // applies at initialization.
        pushConfig.badgeEnable = true;
        EvviVel.initializeEvviVel(pushConfig);
    }
}
