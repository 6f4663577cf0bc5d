/*
 * Adds view signals to impression URLs. The fragment's signal generator produces a signal string
 * for the unwrapped view. That string is added as the ms query parameter to each URL that passes
 * the fragment's host and path allow lists. URLs that fail the check are logged and kept
 * unchanged, so the output keeps the input's order and length.
 */
package app.signals;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.internal.ads.bb_2;
import com.google.android.gms.internal.ads.i30;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class ImpressionUrlsCallable implements Callable {
    public final PreLiveFragment owner;
    public final List urls;
    public final wrapper.IWrapper viewWrapper;

    public ImpressionUrlsCallable(PreLiveFragment owner, ArrayList urls, wrapper.IWrapper viewWrapper) {
        this.owner = owner;
        this.urls = urls;
        this.viewWrapper = viewWrapper;
    }

    @Override
    public final Object call() throws Exception {
        PreLiveFragment fragment = owner;
        List impressionUrls = urls;
        wrapper.IWrapper viewWrapper = this.viewWrapper;
        // Stays empty when the fragment has no generator, which leads to the exception below.
        String signals = "";
        bb_2 signalManager = fragment.adSignals.generator;
        if (signalManager != null) {
            signals = signalManager.g(
                    fragment.context,
                    (View) wrapper.Wrapper.unwrap(viewWrapper),
                    null);
        }
        // Null and empty signals both fail the call, so no URL list is ever returned without the
        // ms value.
        if (TextUtils.isEmpty(signals)) {
            throw new Exception("Failed to get view signals.");
        }
        List newUrls = new ArrayList();
        Iterator it = impressionUrls.iterator();
        while (it.hasNext()) {
            Uri uri = (Uri) it.next();
            if (!PreLiveFragment.isAllowedUrl(uri, fragment.allowedHosts, fragment.allowedPaths)) {
                String lineStart = "Not a Google URL: ";
                String logUri = String.valueOf(uri);
                i30.g("".concat(lineStart.concat(logUri)));
            } else {
                uri = PreLiveFragment.withQueryParam(uri, "ms", signals);
            }
            // Both branches add the URI. For example, three input URLs with one disallowed give
            // three output URLs, two of them carrying ms.
            newUrls.add(uri);
        }
        // Reached only when the input list was empty, because every URL is added above.
        if (newUrls.isEmpty()) {
            throw new Exception("Empty impression URLs result.");
        }
        return newUrls;
    }
}
