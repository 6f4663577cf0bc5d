/*
 * Bridges membership calls to a remote data source, running the remote work on the IO dispatcher
 * and delivering results back on the main dispatcher. Purchase and sync turn a successful
 * owned-item list into item ids before handing it to the caller's callback, while errors pass
 * through unchanged. Owned-item reads are synchronous, and logout clears both stores before
 * syncing again.
 */
package app.membership

import bd.LogoutListener

import cd.MembershipLocalDataSource
import cd.MembershipRemoteDataSource

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.data.toOwnedItemIds

internal class MembershipHelperImpl(
    private val remoteSource: MembershipRemoteDataSource,
    private val localStore: MembershipLocalDataSource,
) : MembershipHelper, CoroutineScope {
    private val dispatcher = Dispatchers.IO
    /**
     * SupervisorJob keeps one failed launch from cancelling the whole scope, so later purchase or
     * sync calls can still start.
     */
    private val mainContext = Dispatchers.Main + SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = mainContext

    override fun purchase(
        params: PurchaseParams,
    ) {
        launch {
            // withContext suspends on the IO dispatcher and resumes on Main, so the callback below
            // runs on the main thread.
            val result = when (val res = withContext(dispatcher) {
                remoteSource.purchase(params)
            }) {
                is Result.Success -> {
                    val ownedIds = res.value.toOwnedItemIds()
                    Result.success(ownedIds)
                }

                is Result.Error -> {
                    res
                }
            }
            // With a null callback the result is still computed, then dropped.
            params.callback?.invoke(result)
        }
    }

    override fun sync(
        params: SyncParams
    ) {
        launch {
            val result = when (val res = withContext(dispatcher) {
                remoteSource.sync()
            }) {
                is Result.Success -> {
                    val ownedIds = res.value.toOwnedItemIds()
                    Result.success(ownedIds)
                }

                is Result.Error -> {
                    res
                }
            }
            params.callback?.invoke(result)
        }
    }

    override fun getOwnedItems(): List<OwnedItem> {
        // Runs on the caller's thread with no dispatcher switch.
        return remoteSource.getOwnedItems()
    }

    override fun getOwnedItemIds(): MutableList<String> {
        return remoteSource.getOwnedItems().toOwnedItemIds()
    }

    override fun logoutAndSync(listener: LogoutListener) {
        launch {
            // Log out, drop both stores, then fetch the owned items again
            val result = withContext(dispatcher) {
                remoteSource.logout()
                localStore.clear()
                remoteSource.clear()
                remoteSource.sync()
            }
            // Unlike sync, the listener gets the raw sync result, not converted to item ids.
            listener(result)
        }
    }
}
