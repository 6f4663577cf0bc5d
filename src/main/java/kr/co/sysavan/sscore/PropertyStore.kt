/*
 * Named string values in a private preferences file that opens on first use, so the application
 * must be set up before the first call.
 */
package kr.co.sysavan.sscore

import android.content.Context
import androidx.core.content.edit

/**
 * The app's own named values, kept in its preferences.
 */
object PropertyStore {
    private val prefs by lazy {
        ApplicationHolder.sharedApplication.getSharedPreferences("ssproperty", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getAppProperty(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    /**
     * A null value removes the key; the edit is applied asynchronously.
     */
    @JvmStatic
    fun setAppProperty(key: String, value: String?) = prefs.edit { putString(key, value) }
}
