/*
 * Shows a fullscreen translucent dialog that hosts an SSBoardWebView set up from an
 * SSBoardRequestConfig. Web commands can switch the back key on or off and can ask the dialog to
 * close. Both the close command and the back key post the dismissal through a shared handler, and
 * every dismissal reports to the config's result listener.
 */
package kr.co.sysavan.ssboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class SSBoardDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Shared by all instances and tied to the looper of the thread that first loads this class.
     */
    private static Handler gHandler = new Handler();

    SSBoardWebView mBoardWebView = null;
    SSBoardRequestConfig mConfig = null;
    boolean mEnableBackButton = true;

    public SSBoardDialog(Context context, SSBoardRequestConfig requestConfig) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Registering itself means every dismiss path, whether back key, web close or an outside
        // call, reaches onDismiss.
        setOnDismissListener(this);
        mConfig = requestConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ssboard_dlg);
        mBoardWebView = findViewById(R.id.board_webview);
        mBoardWebView.initializeWebView(mConfig, new SSBoardWebView.OnSystemCommandListener() {
            @Override
            public void onCommandEnableBackButton(boolean enable) {
                mEnableBackButton = enable;
            }

            @Override
            public void onCommandClose() {
                postDismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed even while disabled, so the system never receives it while the
                // page blocks it.
                if (mEnableBackButton) {
                    postDismiss();
                }

                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    void postDismiss() {
        // Dismissal is queued rather than run inline, so the calling key or web callback returns
        // before the dialog is torn down.
        gHandler.post(new Runnable() {
            @Override
            public void run() {
                SSBoardDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null config or a config without a listener closes silently.
        if (mConfig != null && mConfig.mResultListener != null) {
            mConfig.mResultListener.onClose();
        }
    }
}
