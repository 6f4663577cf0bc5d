/*
 * Built once at start-up and passed to EvviVel.initializeEvviVel; badgeEnable, smallIcon and color
 * start as false and 0 and are set afterwards.
 */
package kr.co.sysavan.evvivel

import android.app.Application
import android.content.pm.PackageManager

/**
 * The push settings the app starts EvviVel with. url is the push server's address, from the
 * manifest's "evvivel.url" meta-data.
 */
class EvviVelConfig(@JvmField val cmsId: String, @JvmField var url: String) {
    @JvmField var badgeEnable = false
    @JvmField var smallIcon = 0
    @JvmField var color = 0

    companion object {
        /**
         * A missing "evvivel.url" key gives an empty url; an app with no meta-data at all has a
         * null metaData, and this throws.
         */
        @JvmStatic
        fun createDefaultConfig_FCM(application: Application, cmsId: String): EvviVelConfig =
            EvviVelConfig(
                cmsId,
                application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
                    .metaData.getString("evvivel.url", ""),
            )
    }
}
