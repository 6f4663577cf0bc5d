package membership.product.ui;

import androidx.fragment.app.o;

/**
 * Supplies fragment.H()'s default creation extras, the same owner the store and factory come from.
 */
public final class CreationExtrasProvider extends ic.k_2 implements hc.a_2 {
    public final o fragment;
    @Override
    public final Object i() {
        q1.a_2 res = this.fragment.H().getDefaultViewModelCreationExtras();
        return res;
    }

    public CreationExtrasProvider(o fragment) {
        super(0);
        this.fragment = fragment;
    }
}
