/*
 * Reads the default locale on every call, so a locale change shows at once.
 */
package util

import java.util.Locale

/** The device's language and country codes, e.g. "ko" and "KR". */
object LocaleInfo {
    @JvmStatic
    fun language(): String = Locale.getDefault().language

    @JvmStatic
    fun country(): String = Locale.getDefault().country
}
