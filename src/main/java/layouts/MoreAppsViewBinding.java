/*
 * Finds the more-apps layout's views once and keeps them in fields, so callers skip their own
 * lookups.
 */
package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kr.co.sysavan.ssgamelib.R;

import wendu.dsbridge.DWebView;

/**
 * The views of layout more_apps_view, as view binding would generate them.
 */
public final class MoreAppsViewBinding {
    public final ViewGroup contentLayout;
    public final DWebView webView;
    public final ProgressBar progressBar;
    public final View errorLayout;
    public final View retryButton;
    public final View closeButton;

    private MoreAppsViewBinding(View root) {
        // The lookups run on parent, so these ids must be unique within it.
        contentLayout = root.findViewById(R.id.content_layout);
        webView = root.findViewById(R.id.web_view);
        progressBar = root.findViewById(R.id.progress_bar);
        errorLayout = root.findViewById(R.id.error_layout);
        retryButton = root.findViewById(R.id.retry_button);
        closeButton = root.findViewById(R.id.close_button);
    }

    /** Inflates the layout into parent (its views are merged into it). */
    public static MoreAppsViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with parent as the root and attached to it, so the views live in parent and are
        // found from there.
        inflater.inflate(R.layout.more_apps_view, parent);
        return new MoreAppsViewBinding(parent);
    }
}
