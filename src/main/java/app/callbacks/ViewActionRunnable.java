package app.callbacks;

import android.webkit.WebView;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;

import java.util.Collections;

import web.WebScreen;

// kind selects which of the merged callback bodies runs.
public final class ViewActionRunnable implements Runnable {
    /**
     * The int picks the body that run() executes; 0, 1 and any other value each expect a different
     * target type.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The target is a CursorSource; this path always throws.
                Collections.emptyList();
                throw null;
            case 1:
                ((StyledPlayerControlView) target).o();
                return;
            default:
                // Any kind other than 0 and 1 treats the target as a WebScreen.
                WebView wv = ((WebScreen) target).webView;
                // A screen without a WebView is skipped; after destroy() the field still holds its
                // reference.
                if (wv == null) return;
                wv.destroy();
                return;
        }
    }

    public ViewActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
