// Part of the test harness: the device's network. Robolectric's ConnectivityManager tells no
// callback about its network; this does, as Android does when a validated Wi-Fi network is the
// default one. From a script: `call game.Device.networkUp`.
package game

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

object Device {
    @JvmStatic
    fun networkUp() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET,
            NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
        ).forEach { shadowOf(caps).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(network, caps)
        // Android follows onAvailable with onCapabilitiesChanged and onLinkPropertiesChanged; here
        // only onAvailable goes, to every registered callback.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
    }
}
