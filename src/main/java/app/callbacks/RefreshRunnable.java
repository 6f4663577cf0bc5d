package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collections;

import web.WebScreen;

// kind selects which of the merged callback bodies runs.
public final class RefreshRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The target is a CursorSource; this path always throws.
                Collections.emptyList();
                throw null;
            // Every kind other than 0 expects a WebScreen target.
            default:
                // The screen's refresh layout must already exist when this runs, since it is used
                // unchecked.
                SwipeRefreshLayout layout = ((WebScreen) target).refreshLayout;
                layout.setRefreshing(true);
                return;
        }
    }

    public RefreshRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
