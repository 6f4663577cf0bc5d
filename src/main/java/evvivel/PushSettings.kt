/*
 * Typed handles to keys in one preferences file, read and written through the shared application.
 */
package evvivel

import android.content.Context
import androidx.core.content.edit
import kr.co.sysavan.sscore.ApplicationHolder

/**
 * The push settings kept in the app's "evvivel" preferences.
 */
object PushSettings {
    /**
     * Fetched on each access; the platform caches the instance per name.
     */
    private val prefs
        get() = ApplicationHolder.sharedApplication.getSharedPreferences("evvivel", Context.MODE_PRIVATE)

    val pushEnabled = BooleanSetting("push_enabled")
    val lastCampaign = StringSetting("last_campaign")
    val token = StringSetting("token")

    class BooleanSetting(private val key: String) {
        fun get(defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

        // The KTX edit commits with apply, so the write finishes in the background.
        fun set(value: Boolean) = prefs.edit { putBoolean(key, value) }
    }

    class StringSetting(private val key: String) {
        /**
         * The default also covers a stored null.
         */
        fun get(defaultValue: String): String = prefs.getString(key, defaultValue) ?: defaultValue

        fun set(value: String) = prefs.edit { putString(key, value) }
    }
}
