/*
 * Gets package info without the deprecation warning, choosing the call by API level.
 */
package compat

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/** PackageManager.getPackageInfo with the flags as the running API level takes them. */
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // From API 33 the flags go in a PackageInfoFlags object built from a long.
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags)
    }
