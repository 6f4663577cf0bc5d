package membership.product.ui;

import androidx.fragment.app.h0_2;
import androidx.fragment.app.o;

import app.support.CoroutineLauncher;
import app.support.ViewHelper;

import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.ProductActivity;

/**
 * Re-runs the subscription status refresh on the activity's view model whenever the back stack
 * changes and the "product_fragment" entry is a ProductFragment.
 */
public final class BackStackListener implements h0_2.l_2 {
    public final h0_2 fragmentManager;
    public final ProductActivity activity;
    @Override
    public final void onBackStackChanged() {
        o productFragment = fragmentManager.E("product_fragment");
        boolean isProductFragment = productFragment instanceof ProductFragment;
        // A null lookup or another fragment type skips the refresh entirely.
        if (productFragment != null) {
            if (isProductFragment) {
                ProductViewModel viewModel = (ProductViewModel) activity.viewModel.getValue();
                CoroutineLauncher.launch(ViewHelper.scopeOf(viewModel), null, new RefreshSubsStatusJob(viewModel, null), 3);
            }
        }
    }

    public BackStackListener(h0_2 fragmentManager, ProductActivity activity) {
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }
}
