package membership.google

internal class QueryResultCoroutine(private val helper: GoogleBillingHelper) {
    /**
     * Returns the lifecycle's full history map unchanged; callers run it on Dispatchers.IO.
     */
    suspend fun invokeSuspend() =
        helper.lifecycle.fullQueryPurchaseHistory()
}
