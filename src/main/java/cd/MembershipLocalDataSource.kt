/*
 * Caches owned items in the "membership" shared preferences as a string set, one entry per item.
 */
package cd

import android.content.Context
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem

/**
 * The owned items last synced, kept on the device so that they are known before the next sync.
 */
class MembershipLocalDataSource(context: Context) {
    private val prefs = context.getSharedPreferences("membership", Context.MODE_PRIVATE)

    fun load(): List<OwnedItem> = prefs.getStringSet(KEY, emptySet())!!.map {
        // Entries are "type\ntoken\nproductId"; limit 3 keeps any later newline inside productId.
        val (type, token, productId) = it.split('\n', limit = 3)
        OwnedItem(productId, type, token)
    }

    fun save(items: List<OwnedItem>) {
        // Because it is a set, equal entries collapse and order is not kept; apply writes
        // asynchronously.
        prefs.edit().putStringSet(KEY, items.mapTo(HashSet()) { "${it.type}\n${it.purchaseToken}\n${it.productId}" }).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "owned_items"
    }
}
