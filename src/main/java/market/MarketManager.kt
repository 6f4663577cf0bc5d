/*
 * Adapts the Amazon purchasing service, which answers through one listener, to per-request
 * callbacks. Each call starts a request and stores its RequestId with a handler in pending. The
 * matching listener method removes and runs that handler, which turns the response into a Result
 * for the caller. Responses with no pending entry are ignored, and each handler runs at most once.
 */
package market

import android.content.Context
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.RequestId
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipt
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.param.SkuDetailParams

/**
 * The Amazon market's manager: runs each call on Amazon's purchasing service and gives the
 * listener of the request the response answers.
 */
class MarketManager(context: Context) : PurchasingListener {
    /**
     * Keyed by the id each service call returns; each handler casts the raw response to the type
     * its call expects.
     */
    private val pending = HashMap<RequestId, (Any) -> Unit>()

    init {
        // Registered once per instance, before any request, so responses have a listener to reach.
        PurchasingService.registerListener(context, this)
    }

    fun restore(params: RestoreParams.Amazon) {
        // When reset is true, the service returns all receipts from the start rather than only
        // updates since the last call. Cancelled receipts are left out of a successful result.
        pending[PurchasingService.getPurchaseUpdates(params.reset)] = { response ->
            response as PurchaseUpdatesResponse
            params.callback?.invoke(
                if (response.requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                    Result.success(IAPReceipts.Amazon(response.receipts.filter { !it.isCanceled }.map(::toReceipt)))
                } else {
                    Result.error(State.PurchaseUnavailable)
                }
            )
        }
    }

    fun getSkuDetails(params: SkuDetailParams.Amazon) {
        // The set merges duplicate skus, and a successful result holds one SkuDetail per product
        // returned.
        pending[PurchasingService.getProductData(params.skus.toSet())] = { response ->
            response as ProductDataResponse
            params.callback?.invoke(
                if (response.requestStatus == ProductDataResponse.RequestStatus.SUCCESSFUL) {
                    Result.success(response.productData.values.map { SkuDetail(it.sku, it.price) })
                } else {
                    Result.error(State.PurchaseUnavailable)
                }
            )
        }
    }

    fun purchase(params: MarketPurchaseParams.Amazon) {
        pending[PurchasingService.purchase(params.sku)] = { response ->
            response as PurchaseResponse
            val receipt = response.receipt
            params.listener(
                when {
                    // A successful status that comes without a receipt falls through to the last
                    // branch.
                    receipt != null && response.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL ->
                        Result.success(IAPReceipts.Amazon(listOf(toReceipt(receipt))))
                    // FAILED is reported as a user cancel, and any other status gives
                    // PurchaseUnavailable.
                    response.requestStatus == PurchaseResponse.RequestStatus.FAILED -> Result.error(State.UserCanceled)
                    else -> Result.error(State.PurchaseUnavailable)
                }
            )
        }
    }

    /**
     * SUBSCRIPTION maps to "subs", and every other product type maps to "inapp".
     */
    private fun toReceipt(receipt: Receipt) =
        IAPReceipt.Amazon(receipt.sku, receipt.receiptId, if (receipt.productType == ProductType.SUBSCRIPTION) "subs" else "inapp")

    override fun onProductDataResponse(response: ProductDataResponse) {
        // Removed before it runs, so a repeated response with the same id finds nothing.
        pending.remove(response.requestId)?.invoke(response)
    }

    override fun onPurchaseResponse(response: PurchaseResponse) {
        pending.remove(response.requestId)?.invoke(response)
    }

    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse) {
        pending.remove(response.requestId)?.invoke(response)
    }
}
