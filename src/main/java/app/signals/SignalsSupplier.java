/*
 * Builds a signal-generation task on each b call. It gets a pj1 factory and makes a
 * SignalFetchFunction from the config's dx0 provider. It then starts a GENERATE_SIGNALS step with
 * the signal source's input and chains the fetcher. Finally it applies ck.u4 seconds through e and
 * returns the built result.
 */
package app.signals;

import checks.Checks;

import com.google.android.gms.internal.ads.ck;
import com.google.android.gms.internal.ads.cx0;
import com.google.android.gms.internal.ads.dx0;
import com.google.android.gms.internal.ads.jf2;
import com.google.android.gms.internal.ads.jj1;
import com.google.android.gms.internal.ads.kj1;
import com.google.android.gms.internal.ads.mj1;
import com.google.android.gms.internal.ads.pj1;
import com.google.android.gms.internal.ads.s30;
import com.google.android.gms.internal.ads.sf2;
import com.google.android.gms.internal.ads.t30;
import com.google.android.gms.internal.ads.yh0;
import com.google.android.gms.internal.ads.zh0;

import java.util.concurrent.TimeUnit;

public final class SignalsSupplier implements jf2 {

    public final sf2 signalsFactory;
    /**
     * Must be a SignalFetchSupplier; b reads only its dependencyProvider.
     */
    public final sf2 config;
    public final sf2 signalSource;

    public SignalsSupplier(sf2 signalsFactory, sf2 config, zh0 signalSource) {
        this.signalsFactory = signalsFactory;
        this.config = config;
        this.signalSource = signalSource;
    }

    @Override
    public final Object b() {
        kj1 signalsFactoryInstance = (pj1) signalsFactory.b();
        SignalFetchSupplier config = (SignalFetchSupplier) this.config;
        config.getClass();
        s30 executor = t30.a;
        Checks.notNull(executor);
        // Does the same work as SignalFetchSupplier.b inline instead of calling it, taking the cx0
        // straight from the dx0 provider.
        cx0 fetcher = ((dx0)config.dependencyProvider).b();
        SignalFetchFunction signalFetcher = new SignalFetchFunction(executor, fetcher);
        yh0 sources = ((zh0)signalSource).b();
        mj1 signalsFactoryConfig = mj1.GENERATE_SIGNALS;

        jj1 generatedSignals = signalsFactoryInstance.b(sources.a(), signalsFactoryConfig).d(signalFetcher);
        // Passed to e as a count of seconds; this is the same flag SignalFetchFunction uses for
        // its fetch timeout.
        int timeToSignals = (int) client.AdsConfig.instance.flags.get(ck.u4);
        return generatedSignals.e(timeToSignals, TimeUnit.SECONDS).a();
    }
}
