/*
 * On a tap, copies the Rg token from the view model's devSettings to the clipboard and reports the
 * result in a toast. When the token is null, nothing is copied and the toast says so.
 */
package membership.product.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.support.ToastHelper;

public final class CopyTokenClickListener implements View.OnClickListener{
    public final PreLiveFragment fragment;
    @Override
    public final void onClick(View view) {
        final ProductViewModel viewModel = fragment.viewModelLazy.getValue();
        final String token = viewModel.devSettings.getRgToken();
        Context context = fragment.requireContext();
        String msg;
        if (token != null) {
            ClipboardManager clipboard = fragment.clipboardManagerLazy.getValue();
            // "rg_token" is only the clip's label; the text that gets pasted is the token itself.
            ClipData clip = ClipData.newPlainText("rg_token",token);
            clipboard.setPrimaryClip(clip);
            msg = "Rg Token 클립보드에 저장!! "+token;

        } else {
            msg = "RgToken NULL!";
        }
        ToastHelper.showMessage(context, msg);
    }

    public CopyTokenClickListener(PreLiveFragment fragment) {
        this.fragment = fragment;
    }
}
