/*
 * Hosts a web page that lists other apps and lets that page drive native actions through a
 * dsbridge JavaScript object. Page script calls JsBridge to read host info, open URLs, install or
 * launch apps, check installs and close the page, and these actions are posted to the view's
 * thread as runnables. One ElapsedTimer is shared by the close, open and install calls, so at most
 * one of them is accepted per two seconds. Attaching to a window registers the resume checker on
 * the process lifecycle and loads startUrl, so startUrl must be set before attach. Detaching
 * unregisters the checker.
 */
package kr.co.sysavan.moreapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import ui.AppInfoRunnable;
import ui.BundleHolder;
import ui.CloseRunnable;
import ui.CompleteRunnable;
import ui.MoreAppsClickListener;
import ui.MoreAppsLogging;

import java.util.Iterator;

import kr.co.sysavan.sscore.ElapsedTimer;
import kr.co.sysavan.sscore.StoreInfo;

import layouts.MoreAppsViewBinding;

import org.json.JSONException;
import org.json.JSONObject;

import support.CutoutHelper;
import app.support.ViewHelper;

import util.ContextUtils;

import wendu.dsbridge.DWebView;

/**
 * Full-screen host for the More Apps web page: a DWebView with a JavaScript bridge, close and
 * retry buttons, an error layout and a progress bar. All three constructors do the same setup.
 */
public final class MoreAppsView extends ConstraintLayout {
    /**
     * Read once when the view is built. Its publish store is sent to the page as "market" and
     * prefixes the market-specific app info keys.
     */
    public final StoreInfo appConfig = StoreInfo.Companion.getCurrent();
    public boolean autoLoad = true;
    public MoreAppsViewBinding binding;
    /**
     * Throttle shared by closePage, openUrl and installOrLaunchApp: a call acts only if 2 seconds
     * have passed since the last accepted one, and each accepted call restarts the timer.
     */
    public final ElapsedTimer clickLimiter = new ElapsedTimer(false);
    public final JsBridge jsBridge = new JsBridge();
    public OnCloseMoreAppsHandler onCloseMoreAppsHandler;
    /**
     * App entry whose install is checked at the next process resume. The resume checker clears it
     * after that one check.
     */
    public JSONObject pendingAppInfo;
    public final ActivityOnResumeChecker resumeChecker = new ActivityOnResumeChecker();
    public ShowKidsLockDelegate showKidsLockDelegate;
    /**
     * Loaded on each attach and by the retry button. It stays "" until setStartUrl is called.
     */
    public String startUrl = "";

    /**
     * closePage builds the result holder, or passes null when the page sent neither a JSONObject
     * nor a String.
     */
    public interface OnCloseMoreAppsHandler {
        void onCloseRequested(MoreAppsView view, BundleHolder result);
    }

    public interface ShowKidsLockDelegate {
    }

    // Tells the page once the app it asked to install can be opened.
    public final class ActivityOnResumeChecker implements DefaultLifecycleObserver {
        /**
         * Runs when the whole app process comes to the foreground, because the checker is
         * registered with ProcessLifecycleOwner and not with the activity.
         */
        @Override
        public final void onResume(LifecycleOwner owner) {
            // pendingAppInfo is cleared whether or not the app was found, so each entry is checked
            // only once.
            if (MoreAppsView.this.pendingAppInfo != null) {
                if (MoreAppsView.this.jsBridge.checkAppInstalled(MoreAppsView.this.pendingAppInfo)) {
                    // Tells the page's window._handleMessageFromNative.
                    MoreAppsView.this.binding.webView.callHandler("onAppInstalled", new Object[]{MoreAppsView.this.pendingAppInfo});
                }
                MoreAppsView.this.pendingAppInfo = null;
            }
        }
    }

    /**
     * Keeps navigation inside this WebView. When the main frame fails to load, it shows the native
     * error layout in place of the page.
     */
    public final class AppWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets this WebView load every link itself, so no link is handed to
            // another app.
            return false;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // onReceivedError loads about:blank, so skipping that URL keeps the error layout
            // visible. Any real page start hides the layout again, including a load started by
            // retry.
            if (!"about:blank".equals(url)) {
                MoreAppsView.this.binding.errorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed image or script leaves the page as it is.
            if (!request.isForMainFrame()) {
                return;
            }
            // Replaces the WebView's own error page with a blank one before the native error
            // layout is shown over it.
            MoreAppsView.this.binding.webView.loadUrl("about:blank");
            MoreAppsView.this.binding.errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public final class JsBridge {
        // Market-specific value ("<market>_<key>") with the plain key as fallback.
        public final String readAppInfoValue(String key, JSONObject appInfo) {
            String defaultValue = appInfo.optString(key);
            // Example with publish store "storeA" and key "url_scheme": this returns
            // "storeA_url_scheme" if present, else "url_scheme", else "" because optString returns
            // "" for a missing key.
            return appInfo.optString(MoreAppsView.this.appConfig.getPublishStore() + "_" + key, defaultValue);
        }

        @JavascriptInterface
        public final JSONObject getHostSystemInfo(Object data) throws JSONException {
            String versionName = ContextUtils.getPackageInfo(MoreAppsView.this.getContext()).versionName;
            JSONObject systemInfo = new JSONObject();
            systemInfo.put("market", MoreAppsView.this.appConfig.getPublishStore());
            systemInfo.put("os", "android");
            systemInfo.put("os_version", Build.VERSION.RELEASE.toString());
            systemInfo.put("model", Build.MODEL);
            systemInfo.put("app_bundle_or_pkg", MoreAppsView.this.getContext().getPackageName());
            systemInfo.put("app_version", versionName);
            return systemInfo;
        }

        @JavascriptInterface
        public final boolean closePage(Object nextAction) throws JSONException {
            // Within 2 seconds of the last accepted action the call does nothing, and false tells
            // the page that the close was rejected.
            if (!MoreAppsView.this.clickLimiter.isExpired(2.0f)) {
                return false;
            }
            MoreAppsLogging.logger.log("closePage " + nextAction, null);
            Bundle closeData = new Bundle();
            // Each key of the object is copied into the bundle with its value read as a string,
            // e.g. {"action":"x"} gives action="x". getString throws JSONException for a key it
            // cannot read, which aborts the close before anything is posted.
            if (nextAction instanceof JSONObject) {
                JSONObject nextActionInfo = (JSONObject) nextAction;
                Iterator<String> it = nextActionInfo.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    closeData.putString(key, nextActionInfo.getString(key));
                }
                MoreAppsView.this.post(new CloseRunnable(MoreAppsView.this, new BundleHolder(closeData)));
            } else if (nextAction instanceof String) {
                // A bare string is stored under the key "action".
                closeData.putString("action", (String) nextAction);
                MoreAppsView.this.post(new CloseRunnable(MoreAppsView.this, new BundleHolder(closeData)));
            } else {
                // Any other value, including null, posts the close with no result holder.
                MoreAppsView.this.post(new CloseRunnable(MoreAppsView.this, null));
            }
            // The timer restarts only after an accepted close has been posted.
            MoreAppsView.this.clickLimiter.reset();
            return true;
        }

        @JavascriptInterface
        public final void openUrl(Object url) {
            if (MoreAppsView.this.clickLimiter.isExpired(2.0f)) {
                // String.valueOf turns a null argument into the text "null" before it is parsed.
                MoreAppsView.this.post(new CompleteRunnable(MoreAppsView.this, () -> ViewHelper.openUri(Uri.parse(String.valueOf(url))), "openUrl"));
                MoreAppsView.this.clickLimiter.reset();
            }
        }

        @JavascriptInterface
        public final void installOrLaunchApp(Object appInfo) {
            if (MoreAppsView.this.clickLimiter.isExpired(2.0f)) {
                // The timer restarts before the action is queued, so another call arriving while
                // it is still pending is already throttled.
                MoreAppsView.this.clickLimiter.reset();
                MoreAppsView.this.post(new CompleteRunnable(MoreAppsView.this, new AppInfoRunnable(appInfo, this, MoreAppsView.this), "installOrLaunchApp"));
            }
        }

        // Tries the plain scheme and the api scheme; any failure counts as not installed.
        @JavascriptInterface
        public final boolean checkAppInstalled(Object appInfo) {
            try {
                JSONObject info = (JSONObject) appInfo;
                Iterator iterator = SequencesKt.map(SequencesKt.sequenceOf(Boolean.FALSE, Boolean.TRUE), new AppInfoSchemeMapper(this, info)).iterator();
                while (iterator.hasNext()) {
                    String scheme = (String) iterator.next();
                    // Blank schemes are skipped. A blank result from the mapper means the entry
                    // has no url_scheme.
                    if (!StringsKt.isBlank(scheme) && ViewHelper.canOpenUri(Uri.parse(scheme))) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    public MoreAppsView(Context context) {
        super(context);
        setUp();
    }

    public MoreAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public MoreAppsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    /**
     * The binding must be inflated first, because every listener and client attached below reaches
     * its views through this.binding.
     */
    private void setUp() {
        setFocusableInTouchMode(true);
        this.binding = MoreAppsViewBinding.inflate(LayoutInflater.from(getContext()), this);
        this.binding.closeButton.setOnClickListener(new MoreAppsClickListener(this));
        this.binding.errorLayout.setVisibility(View.GONE);
        this.binding.webView.setWebViewClient(new AppWebViewClient());
        // A null namespace exposes the bridge methods under dsbridge's default namespace.
        this.binding.webView.addJavascriptObject(this.jsBridge, null);
        this.binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is set to 0, so a finished load shows an empty bar. For example,
                // 40 shows 40, but 100 shows 0.
                MoreAppsView.this.binding.progressBar.setProgress(newProgress == 100 ? 0 : newProgress);
            }
        });
        // Retry loads the start URL again.
        this.binding.retryButton.setOnClickListener(v -> this.binding.webView.loadUrl(this.startUrl));
        // The insets are returned unconsumed, so child views still receive them after the padding
        // is applied.
        ViewCompat.setOnApplyWindowInsetsListener(this.binding.contentLayout, (v, insets) -> {
            applyWindowInsetsPadding(this, v, insets);
            return insets;
        });
    }

    public final String getStartUrl() {
        return this.startUrl;
    }

    public final void setStartUrl(String str) {
        this.startUrl = str;
    }

    public final ShowKidsLockDelegate getShowKidsLockDelegate() {
        return this.showKidsLockDelegate;
    }

    public final void setShowKidsLockDelegate(ShowKidsLockDelegate showKidsLockDelegate) {
        this.showKidsLockDelegate = showKidsLockDelegate;
    }

    public final OnCloseMoreAppsHandler getOnCloseMoreAppsHandler() {
        return this.onCloseMoreAppsHandler;
    }

    public final void setOnCloseMoreAppsHandler(OnCloseMoreAppsHandler onCloseMoreAppsHandler) {
        this.onCloseMoreAppsHandler = onCloseMoreAppsHandler;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        MoreAppsLogging.logger.log("onAttachedToWindow", null);
        // The observer is registered on the process-wide lifecycle, so onDetachedFromWindow must
        // remove it. Otherwise the lifecycle would keep this view referenced.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this.resumeChecker);
        // Every attach loads startUrl again, so a view that is detached and attached again starts
        // over.
        this.binding.webView.loadUrl(this.startUrl);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MoreAppsLogging.logger.log("onDetachedFromWindow", null);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this.resumeChecker);
    }

    /**
     * Only the first (left) padding argument changes. It is set to the cutout's left inset when CutoutHelper
     * allows it, or 0 otherwise. When there is no cutout, the padding is left untouched.
     */
    public static void applyWindowInsetsPadding(MoreAppsView moreAppsView, View v, WindowInsetsCompat insets) {
        DisplayCutoutCompat cutout = insets.getDisplayCutout();
        if (cutout != null) {
            Context context = moreAppsView.getContext();
            v.setPadding(CutoutHelper.shouldApplyCutoutPadding(cutout, context) ? cutout.getSafeInsetLeft() : 0, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
        }
    }
}
