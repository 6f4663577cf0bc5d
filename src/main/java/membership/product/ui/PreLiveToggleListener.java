/*
 * Writes the switch state straight into the pre-live flag in devSettings and confirms the new
 * value in a toast.
 */
package membership.product.ui;

import android.widget.CompoundButton;

import app.support.ToastHelper;

public final class PreLiveToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PreLiveFragment fragment;
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.viewModelLazy.getValue().devSettings.setPreLive(isChecked);

        // The flag is set before the toast, so the toast shows a value that has already been
        // applied.
        ToastHelper.showMessage(fragment.requireContext(), "pre live : "+(isChecked?"ON":"OFF"));
    }

    public PreLiveToggleListener(PreLiveFragment fragment) {
        this.fragment = fragment;
    }
}
