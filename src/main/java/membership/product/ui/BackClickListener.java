package membership.product.ui;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final ProductFragment fragment;
    @Override
    public final void onClick(View view) {
        // A back tap calls finish() on fragment.H() instead of popping the back stack.
        fragment.H().finish();
    }

    public BackClickListener(ProductFragment fragment) {
        this.fragment = fragment;
    }
}
