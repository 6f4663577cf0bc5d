/*
 * Asks only about the active network; with no active network or no capabilities for it, the
 * null-safe comparison yields false.
 */
package network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkTypeChecker {
    /** True when the active network goes over a cellular link. */
    fun isCellular(connectivityManager: ConnectivityManager): Boolean =
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
}
