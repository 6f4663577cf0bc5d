// Stand-in for the Amazon In-App Purchasing SDK's models (not served): the members the membership
// code calls.
package com.amazon.device.iap.model

class RequestId

enum class ProductType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

class Receipt(val receiptId: String, val sku: String, val productType: ProductType) {
    /**
     * Always false here; the Amazon SDK's receipt reports true for a canceled purchase.
     */
    val isCanceled = false
}

class Product(val sku: String, val price: String)

class PurchaseResponse(val requestId: RequestId, val requestStatus: RequestStatus, val receipt: Receipt?) {
    enum class RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }
}

class PurchaseUpdatesResponse(val requestId: RequestId, val requestStatus: RequestStatus, val receipts: List<Receipt>) {
    enum class RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }
}

class ProductDataResponse(val requestId: RequestId, val requestStatus: RequestStatus, val productData: Map<String, Product>) {
    enum class RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }
}
