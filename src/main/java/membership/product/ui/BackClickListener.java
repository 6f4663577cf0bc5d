package membership.product.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

public final class BackClickListener implements View.OnClickListener {
    public final Fragment fragment;
    @Override
    public final void onClick(View view) {
        // A back tap calls finish() on fragment.requireActivity() instead of popping the back stack.
        fragment.requireActivity().finish();
    }

    public BackClickListener(Fragment fragment) {
        this.fragment = fragment;
    }
}
