/*
 * A web view set up from a request config: the config chooses the viewport mode and user agent and
 * builds the URL, and the page's commands come back through the listener.
 */
package kr.co.sysavan.ssboard;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The board page. The page sends its system commands through the "ssboard" JavaScript object:
 * ssboard.enableBackButton(bool) and ssboard.close().
 */
public class SSBoardWebView extends WebView {

    public interface OnSystemCommandListener {
        void onCommandEnableBackButton(boolean enable);

        void onCommandClose();
    }

    public SSBoardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this once before the view is used. The bridge is added before loadUrl because an
     * injected object only appears in pages loaded after it. Its methods run on the web view's
     * background thread, not the main thread, so the listener is called there.
     */
    void initializeWebView(SSBoardRequestConfig config, final OnSystemCommandListener listener) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Matched without regard to case, so "TRUE" also counts; any other value, or none, keeps
        // the defaults.
        if ("true".equalsIgnoreCase(config.get(SSBoardRequestConfig.OVERVIEWMODE_KEY))) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        if ("true".equalsIgnoreCase(config.get(SSBoardRequestConfig.OVERWRITEUSERAGENT_KEY))) {
            settings.setUserAgentString(SSBoardRequestConfig.USER_AGENT);
        } else {
            // Otherwise USER_AGENT is appended after the platform's own agent, separated by one
            // space.
            settings.setUserAgentString(settings.getUserAgentString() + " " + SSBoardRequestConfig.USER_AGENT);
        }
        // With a client set, links open inside this view instead of being handed to a browser.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void enableBackButton(boolean enable) {
                listener.onCommandEnableBackButton(enable);
            }

            @JavascriptInterface
            public void close() {
                listener.onCommandClose();
            }
        }, "ssboard");
        loadUrl(config.makeURL(getContext()));
    }
}
