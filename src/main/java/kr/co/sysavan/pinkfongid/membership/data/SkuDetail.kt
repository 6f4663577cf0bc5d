package kr.co.sysavan.pinkfongid.membership.data

/** A product as the market offers it. */
data class SkuDetail(val sku: String, val price: String)
