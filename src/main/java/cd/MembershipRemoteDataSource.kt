/*
 * Sits between the market and user remotes and the local store; results of purchase and sync
 * update an in-memory list that is also saved locally.
 */
package cd

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.MarketRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.user.UserRemote

/**
 * The owned items as the market's receipts give them. A purchase adds its items; a sync replaces
 * them with what the market restores. Both are kept in the local store.
 */
class MembershipRemoteDataSource(
    private val market: MarketRemote,
    private val user: UserRemote,
    private val localStore: MembershipLocalDataSource,
) {
    /**
     * Null until a purchase, sync or clear; until then getOwnedItems reads the local store.
     */
    private var ownedItems: List<OwnedItem>? = null

    suspend fun purchase(params: PurchaseParams): Result<List<OwnedItem>> {
        // Subscription parameters go through purchaseSubs, all others through purchase.
        val res = if (params is PurchaseParams.Google.Subs) market.purchaseSubs(params) else market.purchase(params)
        // On success the bought items join the known ones, with repeats removed by OwnedItem
        // equality; e.g. owned [A] plus bought [A, B] gives [A, B]. Errors pass through unchanged.
        return when (res) {
            is Result.Success -> store((getOwnedItems() + res.value?.toOwnedItems().orEmpty()).distinct())
            is Result.Error -> res
        }
    }

    suspend fun sync(): Result<List<OwnedItem>> = when (val res = market.restore()) {
        is Result.Success -> store(res.value?.toOwnedItems().orEmpty())
        is Result.Error -> res
    }

    fun getOwnedItems(): List<OwnedItem> = ownedItems ?: localStore.load()

    suspend fun logout() = user.logout()

    fun clear() {
        // Only the in-memory list is emptied; the local store keeps its items.
        ownedItems = emptyList()
    }

    private fun store(items: List<OwnedItem>): Result<List<OwnedItem>> {
        ownedItems = items
        localStore.save(items)
        return Result.success(items)
    }
}
