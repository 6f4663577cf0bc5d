package membership.product.ui;

import androidx.fragment.app.Fragment;

/**
 * Supplies fragment.requireActivity()'s default factory. All three providers read fragment.requireActivity(), so the view
 * model is built and stored in one place.
 */
public final class ViewModelFactoryProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final Fragment fragment;
    @Override
    public final Object invoke() {
        return this.fragment.requireActivity().getDefaultViewModelProviderFactory();
    }

    public ViewModelFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
