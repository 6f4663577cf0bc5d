/*
 * Registers the device with the push server: the token is saved locally, then a JSON description
 * of the device is posted in the app scope.
 */
package kr.co.sysavan.evvivel

import android.os.Build
import app.support.HttpUtil
import evvivel.PushSettings
import java.util.TimeZone
import kotlinx.coroutines.launch
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.SSLogger
import kr.co.sysavan.sscore.SSUDID
import org.json.JSONObject
import util.LocaleInfo
import util.await

/**
 * Keeps this device's FCM token and registers it with the push server
 * (POST {url}/api/v3/device/).
 */
class EvviVel_FCM {
    fun updateToken(token: String) {
        // Saved before posting, so the token is kept even when registration fails.
        PushSettings.token.set(token)
        ApplicationHolder.appScope.launch {
            try {
                // timezone is the raw offset in seconds, without daylight saving; e.g. UTC+9 gives
                // 32400000 ms / 1000 = 32400.
                val data = JSONObject(
                    mapOf(
                        "cms_id" to EvviVel.config.cmsId,
                        "push_token" to token,
                        "os" to "android",
                        "os_ver" to Build.VERSION.RELEASE,
                        "device_id" to SSUDID.getSSUDIDAsync(),
                        "device_lang" to LocaleInfo.language(),
                        "country" to LocaleInfo.country(),
                        "timezone" to (TimeZone.getDefault().rawOffset / 1000),
                        "bundle_or_pkg" to ApplicationHolder.sharedApplication.packageName,
                        "sdk_ver" to 2,
                    )
                ).toString()
                // The response is closed right away, with its body unread.
                HttpUtil.postJson(ApplicationHolder.providers.httpClient, EvviVel.config.url + "/api/v3/device/", data)
                    .await().close()
                logger.debug("Registering the token is success.\n$data")
            } catch (e: Throwable) {
                // Failures are only logged; nothing retries the registration.
                logger.error("Registering the token is failed", e)
            }
        }
    }

    companion object {
        val logger = SSLogger.getLogger("EvviVel_FCM")
    }
}
