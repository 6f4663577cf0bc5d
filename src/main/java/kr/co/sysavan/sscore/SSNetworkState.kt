package kr.co.sysavan.sscore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object SSNetworkState {
    private val logger by lazy { SSLogger.getLogger { } }

    /**
     * The default network callback needs API 24; below that the connectivity broadcast is used
     * instead.
     */
    private val supportsNetworkCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    /**
     * Set in onStart, so onStop must not run before the first onStart.
     */
    private lateinit var networkConnectedChecker: NetworkConnectedChecker
    val connectivityManager by lazy {
        // Needs ApplicationHolder.initApplication to have run first. Throws if the service is
        // missing.
        ContextCompat.getSystemService(ApplicationHolder.sharedApplication, ConnectivityManager::class.java)!!
    }

    private val stateUpdateActor = SSPendingSingleActor(CoroutineScope(Dispatchers.IO))
    private val connectedState = MutableStateFlow(false)
    private val connectedFlow = connectedState.asStateFlow()

    // Used below API 24, where no default network callback is available.
    private val networkStateBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logger.debug("NetworkBroadcaseReceiver onReceive")
            // The active network is queried when the broadcast arrives; the intent's extras are
            // not read.
            val isConnected = isActiveNetworkConnected()
            // A disconnection is published after a delay, a connection at once.
            stateUpdateActor.launch(delayTime = if (isConnected) 0L else 1000L) {
                connectedState.value = isConnected
            }
        }
    }

    /**
     * INTERNET is always required, VALIDATED from API 23, and NOT_SUSPENDED from API 28. For
     * example, on API 26 a network that has INTERNET but is not yet validated counts as
     * disconnected.
     */
    private fun hasRequiredCapabilities(capabilities: NetworkCapabilities): Boolean {
        val capabilityFlags = arrayListOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET,
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            capabilityFlags.add(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            capabilityFlags.add(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
        }
        if (capabilityFlags.isNotEmpty()) {
            return capabilityFlags.all { capabilities.hasCapability(it) }
        }
        return true
    }

    @Suppress("DEPRECATION")
    private fun isActiveNetworkConnected(): Boolean {
        // A network that is still connecting counts as connected. No active network gives false.
        return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
    }

    private class NetworkConnectedChecker : ConnectivityManager.NetworkCallback() {
        private var network: Network? = null

        private fun updateNetworkConnectedState(capabilities: NetworkCapabilities?) {
            // Without given capabilities, the tracked network's current capabilities are looked
            // up. No tracked network, or no capabilities for it, gives false.
            val isConnected = if (capabilities != null) {
                hasRequiredCapabilities(capabilities)
            } else {
                network?.let {
                    connectivityManager.getNetworkCapabilities(it)
                }?.let {
                    hasRequiredCapabilities(it)
                } ?: false
            }
            // A disconnection is published after a delay, a connection at once.
            stateUpdateActor.launch(delayTime = if (isConnected) 0L else 1000L) {
                connectedState.value = isConnected
            }
        }

        // Called when the framework connects and has declared a new network ready for use.
        override fun onAvailable(network: Network) {
            logger.debug("onAvailable ${network}")
            this.network = network
            updateNetworkConnectedState(null)
        }

        // Called when the network the framework connected to for this request
        // changes capabilities but still satisfies the stated need.
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            if (this.network == network) {
                updateNetworkConnectedState(networkCapabilities)
            } else {
                // Not the tracked network: re-evaluate the tracked one.
                updateNetworkConnectedState(null)
            }
        }

        // Called when the framework has a hard loss of the network.
        override fun onLost(network: Network) {
            logger.debug("onLost : ${network}")
            // Only the tracked network is cleared, but the state is re-evaluated for any loss.
            if (this.network == network) {
                this.network = null
            }
            updateNetworkConnectedState(null)
        }

        // Called if no network is found within the timeout time specified in
        // #requestNetwork(NetworkRequest, NetworkCallback, int) call or if the
        // requested network request cannot be fulfilled (whether or not a timeout was
        // specified). When this callback is invoked the associated
        // NetworkRequest will have already been removed and released, as if
        // #unregisterNetworkCallback(NetworkCallback) had been called.
        override fun onUnavailable() {
            logger.debug("onUnavailable")
            this.network = null
            updateNetworkConnectedState(null)
        }
    }

    object ProcessLifecycleObserver : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            owner.lifecycleScope.launch {
                // Logging runs only while STARTED. Each restart logs the current value again,
                // because a StateFlow replays its latest value.
                owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    connectedFlow.collect(ConnectionStateLogger)
                }
            }
        }

        override fun onStart(owner: LifecycleOwner) {
            if (supportsNetworkCallback) {
                // A fresh callback on every start begins with no tracked network.
                networkConnectedChecker = NetworkConnectedChecker()
                connectivityManager.registerDefaultNetworkCallback(networkConnectedChecker)
            } else {
                @Suppress("DEPRECATION")
                ApplicationHolder.sharedApplication.registerReceiver(
                    networkStateBroadcastReceiver,
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                )
            }
        }

        override fun onResume(owner: LifecycleOwner) {
        }

        override fun onPause(owner: LifecycleOwner) {
        }

        override fun onStop(owner: LifecycleOwner) {
            if (supportsNetworkCallback) {
                // Must pair with the registration in onStart. Unregistering something that was
                // never registered throws.
                connectivityManager.unregisterNetworkCallback(networkConnectedChecker)
            } else {
                ApplicationHolder.sharedApplication.unregisterReceiver(
                    networkStateBroadcastReceiver
                )
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
        }

        object ConnectionStateLogger : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                logger.info(if (value) "Network Connected" else "Network Disconnected", null)
            }
        }
    }

    val isNetworkConnected: Boolean
        get() {
            // Below API 24 the value is read live, so the delayed disconnect does not apply. On
            // API 24 and later it is the cached flow value. That value is false until the first
            // callback and stays frozen while stopped.
            if (!supportsNetworkCallback) {
                return isActiveNetworkConnected()
            }
            return connectedState.value
        }
}
