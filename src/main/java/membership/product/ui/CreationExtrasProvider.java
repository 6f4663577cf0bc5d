package membership.product.ui;

import androidx.fragment.app.Fragment;

/**
 * Supplies fragment.requireActivity()'s default creation extras, the same owner the store and factory come from.
 */
public final class CreationExtrasProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final Fragment fragment;
    @Override
    public final Object invoke() {
        return this.fragment.requireActivity().getDefaultViewModelCreationExtras();
    }

    public CreationExtrasProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
