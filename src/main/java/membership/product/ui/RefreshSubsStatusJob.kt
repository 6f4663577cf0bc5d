package membership.product.ui

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The page's load, as a coroutine body the fragments and the back stack listener launch. */
class RefreshSubsStatusJob(private val viewModel: ProductViewModel, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.refreshSubsStatus()
}
