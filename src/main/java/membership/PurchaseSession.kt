/*
 * Holds the membership objects as one lazily built chain: the market billing is picked from the
 * current market on first use, the remote source wraps it with the user and local stores, and the
 * helper sits on top, so nothing touches billing until a caller reads market or helper. The
 * service check and logout each launch on the app scope's main dispatcher, with the HTTP work
 * moved to the IO dispatcher.
 */
package membership

import app.membership.MembershipHelper
import app.membership.MembershipHelperImpl
import auth.PinkfongID
import cd.MembershipLocalDataSource
import cd.MembershipRemoteDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.AmazonMarketRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.GoogleMarketRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.MarketRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.user.UserRemoteImpl
import kr.co.sysavan.pinkfongid.membership_google.BillingClientLifecycle
import kr.co.sysavan.sscore.ApplicationHolder
import market.MarketManager
import membership.google.GoogleBillingHelper
import okhttp3.Request
import org.json.JSONObject

/**
 * The membership as the game uses it: the signed-in user, the purchase helper on the current
 * market, whether the membership service is open, logout.
 */
object PurchaseSession {
    /** enabled: the membership server answered; serviceEnabled: what it answered. */
    class ServiceAvailability(val enabled: Boolean, val serviceEnabled: Boolean)

    private val userRemote by lazy { UserRemoteImpl(PinkfongID) }
    private val localStore by lazy { MembershipLocalDataSource(ApplicationHolder.sharedApplication) }
    /** The current market's billing (the membership page asks it for the products' details). */
    val market: MarketRemote by lazy {
        val app = ApplicationHolder.sharedApplication
        // The when has no else, so it covers every market the enum has, and each branch wraps that
        // market's own manager; Google Play goes through a BillingClientLifecycle on the
        // application.
        when (Market.current()) {
            Market.GOOGLE_PLAY -> GoogleMarketRemoteImpl(GoogleBillingHelper(BillingClientLifecycle(app)))
            Market.AMAZON -> AmazonMarketRemoteImpl(MarketManager(app))
        }
    }
    private val remoteSource by lazy { MembershipRemoteDataSource(market, userRemote, localStore) }

    val helper: MembershipHelper by lazy { MembershipHelperImpl(remoteSource, localStore) }

    val userId: String
        get() = userRemote.getUserInfo().userId

    /**
     * Returns the object itself; the lazy members are still built only when first read.
     */
    fun ensureReady(): PurchaseSession = this

    fun isAuthorized(): Boolean = userRemote.isLoggedIn()

    /**
     * Asks the membership server (the manifest's "membership.server_url") whether the service is
     * open for this app; the callback runs on the main thread.
     */
    fun checkServiceAvailable(callback: (ServiceAvailability) -> Unit) {
        ApplicationHolder.appScope.launch(Dispatchers.Main) {
            val answer = withContext(Dispatchers.IO) {
                runCatching {
                    // The path is appended right after the configured server URL, so that URL has
                    // to end with a slash.
                    val url = ApplicationHolder.metaData.getString("membership.server_url") +
                        "service/available?app=" + ApplicationHolder.sharedApplication.packageName
                    ApplicationHolder.providers.httpClient.newCall(Request.Builder().url(url).build()).execute().use {
                        check(it.isSuccessful) { "HTTP ${it.code}" }
                        JSONObject(it.body!!.string()).getBoolean("service_enabled")
                    }
                }.getOrNull()
            }
            // Any failure in the block, whether an exception, a non-success code or a missing key,
            // leaves answer null: a server answering false gives (true, false), and a failed call
            // gives (false, false).
            callback(ServiceAvailability(answer != null, answer == true))
        }
    }

    /** Signs the user out; with clearOwnedItems the owned items known on the device go too. */
    fun logout(clearOwnedItems: Boolean) {
        ApplicationHolder.appScope.launch(Dispatchers.Main) {
            // Owned items are cleared only after the sign-out returns, the local store before the
            // remote source's copy.
            remoteSource.logout()
            if (clearOwnedItems) {
                localStore.clear()
                remoteSource.clear()
            }
        }
    }
}
