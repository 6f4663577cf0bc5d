package app.ads

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kr.co.sysavan.kidscoloringfun.GameActivity
import kr.co.sysavan.sscore.SSInterProcessDataProvider

suspend fun GameActivity.remoteConfigInit() {
    // Flag shared through the inter-process data provider; enables a short fetch interval
    val testMode = SSInterProcessDataProvider.isTestModeActivated()

    if (testMode) {
        val configSettings = FirebaseRemoteConfigSettings.Builder().apply {
            // 2 * 60 = 120 seconds between fetches, and only in dev mode. Otherwise the library
            // default applies.
            minimumFetchIntervalInSeconds = 2 * 60L
        }.build()
        // These async results are not awaited before the fetch starts below.
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    // In-app default values
    remoteConfig.setDefaultsAsync(defaultConfigValues)

    // The listener is tied to this activity's lifecycle.
    remoteConfig.fetchAndActivate()
        .addOnCompleteListener(this, RemoteConfigListener(this, testMode))
}
