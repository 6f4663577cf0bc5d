/*
 * Looks up this app's package info with flags 0, so no optional parts such as activities are
 * requested.
 */
package util

import android.content.Context
import android.content.pm.PackageInfo
import compat.getPackageInfoCompat

object ContextUtils {
    /** This app's package info. */
    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo =
        context.packageManager.getPackageInfoCompat(context.packageName, 0)
}
