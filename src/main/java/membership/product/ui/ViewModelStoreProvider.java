package membership.product.ui;

import androidx.fragment.app.Fragment;

/**
 * Supplies fragment.requireActivity()'s view model store rather than the fragment's own, which scopes the view
 * model there.
 */
public final class ViewModelStoreProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final Fragment fragment;
    @Override
    public final Object invoke() {
        return this.fragment.requireActivity().getViewModelStore();
    }

    public ViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
