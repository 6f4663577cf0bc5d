// Stand-in for the Amazon In-App Purchasing SDK (not served): the members the membership code
// calls. It answers unpaid: a purchase FAILS and nothing is owned, unless a test's own call
// (payNextPurchase) pays the next purchase of a product.
package com.amazon.device.iap

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.RequestId

interface PurchasingListener {
    fun onProductDataResponse(response: ProductDataResponse)
    fun onPurchaseResponse(response: PurchaseResponse)
    fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse)
}

object PurchasingService {
    private val main = Handler(Looper.getMainLooper())
    private var listener: PurchasingListener? = null
    private val owned = mutableListOf<Receipt>()
    private val paidSkus = mutableSetOf<String>()

    @JvmStatic
    fun registerListener(context: Context, listener: PurchasingListener) {
        this.listener = listener
    }

    @JvmStatic
    fun getProductData(skus: Set<String>): RequestId = RequestId().also { id ->
        val data = skus.associateWith { Product(it, "1.00") }
        main.post { listener?.onProductDataResponse(ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, data)) }
    }

    @JvmStatic
    fun purchase(sku: String): RequestId = RequestId().also { id ->
        main.post {
            val response = when {
                owned.any { it.sku == sku } -> PurchaseResponse(id, PurchaseResponse.RequestStatus.ALREADY_PURCHASED, null)
                paidSkus.remove(sku) -> {
                    val receipt = Receipt("receipt-$sku", sku, ProductType.ENTITLED)
                    owned += receipt
                    PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt)
                }
                else -> PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, null)
            }
            listener?.onPurchaseResponse(response)
        }
    }

    @JvmStatic
    fun getPurchaseUpdates(reset: Boolean): RequestId = RequestId().also { id ->
        val receipts = owned.toList()
        main.post { listener?.onPurchaseUpdatesResponse(PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts)) }
    }

    /** Test hook: the next purchase of [sku] is paid, and the product is owned from then on. */
    @JvmStatic
    fun payNextPurchase(sku: String) {
        paidSkus += sku
    }

    /** Test hook: nothing is owned or paid any more. */
    @JvmStatic
    fun reset() {
        owned.clear()
        paidSkus.clear()
    }
}
