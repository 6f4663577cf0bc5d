/*
 * Refreshes subscription status whenever the fragment back stack changes and the fragment tagged
 * "product_fragment" is a ProductFragment. Each change looks the tag up again in fragmentManager
 * and then launches RefreshSubsStatusJob on the activity's ProductViewModel.
 */
package membership.product.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.ProductActivity;

public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final FragmentManager fragmentManager;
    public final ProductActivity activity;
    @Override
    public final void onBackStackChanged() {
        // A missing tag gives null, which also fails the instanceof check, so nothing is launched
        // while no product fragment is present.
        Fragment productFragment = fragmentManager.findFragmentByTag("product_fragment");
        boolean isProductFragment = productFragment instanceof ProductFragment;
        if (productFragment != null) {
            if (isProductFragment) {
                ProductViewModel viewModel = activity.viewModel.getValue();
                // The job runs in viewModelScope, so clearing the view model cancels it; this
                // listener keeps no handle to the job.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RefreshSubsStatusJob(viewModel));
            }
        }
    }

    public BackStackListener(FragmentManager fragmentManager, ProductActivity activity) {
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }
}
