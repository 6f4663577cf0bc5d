/*
 * Wraps the view model's page load as a suspend function object, so it can be passed straight to
 * launch.
 */
package membership.product.ui

import kotlinx.coroutines.CoroutineScope

/** The page's load, as a coroutine body the fragments and the back stack listener launch. */
class RefreshSubsStatusJob(private val viewModel: ProductViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.refreshSubsStatus()
}
