package membership.product.ui;

import androidx.fragment.app.o;
import androidx.lifecycle.w0_2;

/**
 * Supplies fragment.H()'s view model store rather than the fragment's own, which scopes the view
 * model there.
 */
public final class ViewModelStoreProvider extends ic.k_2 implements hc.a_2 {
    public final o fragment;
    @Override
    public final Object i() {
        w0_2 res = this.fragment.H().getViewModelStore();
        return res;
    }

    public ViewModelStoreProvider(o fragment) {
        super(0);
        this.fragment = fragment;
    }
}
