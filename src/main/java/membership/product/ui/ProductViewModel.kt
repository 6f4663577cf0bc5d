/*
 * Drives the membership page: refreshSubsStatus asks the page's product API for the products,
 * fills in market details and decides each product's status, and purchase and restore call it
 * again afterwards. Results go out through LiveData: screenState for loading and errors, products
 * and account for the page, purchaseEvent for confirmations and messages about a product, and
 * messageEvent for restore. Every LiveData is set with value, so these methods and callbacks are
 * expected on the main thread.
 */
package membership.product.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.membership.product.common.PurchaseBundle
import app.membership.product.common.StatusResolver
import auth.PinkfongID
import kotlinx.coroutines.launch
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemsCallback
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.sscore.ActivityTracker
import kr.co.sysavan.sscore.ApplicationHolder
import kr.co.sysavan.sscore.StoreInfo
import kr.co.sysavan.ssgamelib.R
import membership.PurchaseSession
import util.LocaleInfo

/**
 * The membership page, shared by the fragments of its activity: the products from the product API
 * with their market details and what the user can do with each, purchases and restore.
 */
class ProductViewModel : ViewModel() {
    sealed class ScreenState {
        object Loading : ScreenState()
        class Loaded(val notices: List<String>) : ScreenState()
        class Error(val message: String) : ScreenState()
    }

    /**
     * Confirm goes out for a product the user may buy; Message goes out for one that cannot be
     * bought and for a finished purchase.
     */
    sealed class PurchaseEvent {
        /** The user is asked before the purchase starts. */
        class Confirm(val request: PurchaseRequest) : PurchaseEvent()
        class Message(val text: String) : PurchaseEvent()
    }

    /** The developers' settings from the hidden page. */
    class DevSettings {
        var preLive = false
        var rgToken: String? = null
    }

    /** The page's product API; the hosting activity sets it before the page loads. */
    lateinit var remote: ProductRemote
    @JvmField
    val screenState = MutableLiveData<ScreenState>()
    @JvmField
    val products = MutableLiveData<List<PurchaseBundle>>()
    @JvmField
    val account = MutableLiveData<String?>()
    @JvmField
    val purchaseEvent = MutableLiveData<PurchaseEvent>()
    @JvmField
    val messageEvent = MutableLiveData<String>()
    @JvmField
    val devSettings = DevSettings()
    private val ptvStatusResolver = PtvStatusResolver()

    private fun text(id: Int, vararg args: Any?) = ApplicationHolder.sharedApplication.getString(id, *args)

    /** Loads the page for the signed-in user (if any) and decides what can be bought. */
    suspend fun refreshSubsStatus() {
        // Loading is shown first; on an error the products and account keep their last values.
        screenState.value = ScreenState.Loading
        val loggedIn = PurchaseSession.isAuthorized()
        // The request carries the user's id and a current access token, plus the package, store,
        // locale and the pre-live flag from the developers' page.
        val token = ProductRequest.Token(PinkfongID.userId, PinkfongID.refreshToken(false, null).accessToken.orEmpty())
        val request = ProductRequest(token, ApplicationHolder.sharedApplication.packageName, StoreInfo.current.publishStore,
            LocaleInfo.country(), LocaleInfo.language(), devSettings.preLive)
        val page = when (val res = remote.getPage(request)) {
            is Result.Success -> res.value
            is Result.Error -> {
                screenState.value = ScreenState.Error(text(R.string.membership_load_failed))
                return
            }
        }
        // There is one market query per product type, since a Google details request names one
        // type; the Amazon request carries no type.
        for ((type, list) in page.products.groupBy { it.type }) {
            val skus = list.map { it.productId }
            val details = PurchaseSession.market.getSkuDetails(
                if (Market.current() == Market.AMAZON) SkuDetailRequest.Amazon(skus) else SkuDetailRequest.Google(skus, type))
            // Details are matched by sku, so a product the market does not return gets null; a
            // failed query leaves storeDetails untouched.
            if (details is Result.Success) list.forEach { p -> p.storeDetails = details.value?.firstOrNull { it.sku == p.productId } }
        }
        val owned = PurchaseSession.helper.getOwnedItemIds()
        // Subscribed Ptv products are collected once and handed to the resolver with each Ptv
        // product.
        val subscriptions = ArrayList(page.products.filterIsInstance<Product.Ptv>().filter { it.isSubscribed })
        products.value = page.products.map { product ->
            PurchaseBundle(product, loggedIn).apply {
                // The order matters: a Ptv product always goes to its own resolver, even without
                // market details; any other product without details is None, an owned one is
                // Unpurchasable, and the rest are Available.
                status = when {
                    product is Product.Ptv -> ptvStatusResolver.resolveStatus(this, subscriptions)
                    product.storeDetails == null -> StatusResolver.Status.None
                    product.productId in owned -> StatusResolver.Status.Unpurchasable(text(R.string.membership_already_purchased))
                    else -> StatusResolver.Status.Available
                }
            }
        }
        // Products and account are set before Loaded, so an observer of the state finds them
        // filled.
        account.value = if (loggedIn) PurchaseSession.userId else null
        screenState.value = ScreenState.Loaded(page.notices)
    }

    /** A product tapped on the page; list is the page's products (a plan held there is replaced). */
    fun onProductSelected(bundle: PurchaseBundle, list: List<PurchaseBundle>) {
        val ownedSubs = PurchaseSession.helper.getOwnedItems().filter { it.isSubscription() }.map { it.productId }
        // The old sku is another owned subs product on the page; owning a monthly plan and tapping
        // the yearly one gives the monthly id, while tapping the only owned plan gives null.
        val oldSku = list.map { it.product }.firstOrNull { it !== bundle.product && it.type == "subs" && it.productId in ownedSubs }?.productId
        purchaseEvent.value = when (val status = bundle.status) {
            // Purchasable carries its message into the confirmation; Available confirms with none.
            StatusResolver.Status.Available -> PurchaseEvent.Confirm(PurchaseRequest(bundle.product, oldSku, null))
            is StatusResolver.Status.Purchasable -> PurchaseEvent.Confirm(PurchaseRequest(bundle.product, oldSku, status.message))
            is StatusResolver.Status.Unpurchasable -> PurchaseEvent.Message(status.message)
            StatusResolver.Status.None -> PurchaseEvent.Message(text(R.string.membership_item_unavailable))
        }
    }

    /** Buys through the market; the page is loaded again after a purchase. */
    fun purchase(request: PurchaseRequest) {
        // Without a current activity the purchase silently does not start.
        val activity = ActivityTracker.currentActivity ?: return
        val sku = request.product.productId
        // On failure the message names the market's State; a success also reloads the page.
        val callback: OwnedItemsCallback = { result ->
            purchaseEvent.value = PurchaseEvent.Message(when (result) {
                is Result.Success -> text(R.string.membership_purchased)
                is Result.Error -> text(R.string.membership_purchase_failed, result.state.name)
            })
            if (result is Result.Success) viewModelScope.launch { refreshSubsStatus() }
        }
        // Amazon takes every product the same way; on Google a subs product carries the old sku
        // for replacement, and anything else is bought as non-consumable.
        val params = when {
            Market.current() == Market.AMAZON -> PurchaseParams.Amazon(sku, callback)
            request.product.type == "subs" -> PurchaseParams.Google.Subs(PurchaseParams.Google.Subs.Builder(activity).apply {
                productId(sku)
                callback(callback)
                oldSku = request.oldSku
            })
            else -> PurchaseParams.Google.NonConsume(PurchaseParams.Google.NonConsume.Builder(activity).apply {
                productId(sku)
                callback(callback)
            })
        }
        PurchaseSession.helper.purchase(params)
    }

    /** Syncs the purchases with the market, then loads the page again. */
    fun restore() {
        PurchaseSession.helper.sync(SyncParams(SyncParams.Builder().callback { result ->
            messageEvent.value = if (result is Result.Success) text(R.string.membership_restored, result.value.size) else text(R.string.membership_restore_failed)
            viewModelScope.launch { refreshSubsStatus() }
        }))
    }
}
