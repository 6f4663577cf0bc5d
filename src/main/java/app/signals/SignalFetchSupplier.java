/*
 * Supplies a new SignalFetchFunction on each b call. Each one is built from the shared t30.a
 * executor and the cx0 that the dx0 provider returns at that moment.
 */
package app.signals;

import checks.Checks;

import com.google.android.gms.internal.ads.cx0;
import com.google.android.gms.internal.ads.dx0;
import com.google.android.gms.internal.ads.jf2;
import com.google.android.gms.internal.ads.s30;
import com.google.android.gms.internal.ads.sf2;
import com.google.android.gms.internal.ads.t30;

public final class SignalFetchSupplier implements jf2 {

    public final sf2 signalCache;
    public final sf2 dependencyProvider;
    
    public SignalFetchSupplier(dx0 provider) {
        this.signalCache = Checks.defaultProvider;
        // Declared as sf2 but cast to dx0 both here and in SignalsSupplier, so it must be a dx0.
        this.dependencyProvider = provider;
    }
    
    @Override
    public final Object b() {
        s30 deferredExecutor = t30.a;
        Checks.notNull(deferredExecutor);
        dx0 provider = (dx0)dependencyProvider;
        cx0 dependencies = provider.b();
        
        return new SignalFetchFunction(deferredExecutor, dependencies);
    }
}
