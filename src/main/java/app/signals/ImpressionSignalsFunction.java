/*
 * Calls the fragment's custom-rendered impression-signals function and maps its result with
 * ImpressionSignalsTransform, together with the given URL list, on the fragment's background
 * executor.
 */
package app.signals;

import com.google.android.gms.internal.ads.ew1;
import com.google.android.gms.internal.ads.kv1;

import java.util.ArrayList;

public final class ImpressionSignalsFunction implements kv1 {

    public final PreLiveFragment host;

    public ImpressionSignalsFunction(PreLiveFragment host) {
        this.host = host;
    }

    @Override
    public final ew1 e(Object input) {
        // Unchecked cast, so the input must be an ArrayList.
        ArrayList urls = (ArrayList)input;
        PreLiveFragment host = this.host;
        
        return concurrent.FutureUtils.transform(host.invokeFunction("google.afma.nativeAds.getPublisherCustomRenderedImpressionSignals"), new ImpressionSignalsTransform(host, urls), host.backgroundExecutor);
    }
}
