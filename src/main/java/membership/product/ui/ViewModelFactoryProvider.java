package membership.product.ui;

import androidx.fragment.app.o;
import androidx.lifecycle.u0_2;

/**
 * Supplies fragment.H()'s default factory. All three providers read fragment.H(), so the view
 * model is built and stored in one place.
 */
public final class ViewModelFactoryProvider extends ic.k_2 implements hc.a_2 {
    public final o fragment;
    @Override
    public final Object i() {
        u0_2.b_2 res = this.fragment.H().getDefaultViewModelProviderFactory();
        return res;
    }

    public ViewModelFactoryProvider(o fragment) {
        super(0);
        this.fragment = fragment;
    }
}
