/*
 * The publish store, read once from meta-data.
 */
package kr.co.sysavan.sscore

/**
 * The store the app is published in, as the manifest meta-data "sscore.publish_store" names it.
 */
enum class StoreInfo(val publishStore: String) {
    GOOGLE("google"),
    AMAZON("amazon");

    companion object {
        @JvmStatic
        val current: StoreInfo by lazy {
            val name = ApplicationHolder.metaData.getString("sscore.publish_store")
            // Requires an exact match on "google" or "amazon"; no match, or no meta-data, throws
            // NoSuchElementException on the first read.
            values().first { it.publishStore == name }
        }
    }
}
