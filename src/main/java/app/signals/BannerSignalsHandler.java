/*
 * Adapts one target object to three interfaces, and each method casts the target to the type it
 * needs. a_6 asks a PreLiveFragment for a BANNER signal request, h passes a flag and a wrapped
 * context to the th1 held by a y11, and e hands a Context to an ej0 listener.
 */
package app.signals;

import android.content.Context;

import com.google.android.gms.internal.ads.an0;
import com.google.android.gms.internal.ads.ej0;
import com.google.android.gms.internal.ads.ew1;
import com.google.android.gms.internal.ads.jh1;
import com.google.android.gms.internal.ads.jv1;
import com.google.android.gms.internal.ads.th1;
import com.google.android.gms.internal.ads.xi0;
import com.google.android.gms.internal.ads.y11;
import com.google.android.gms.internal.ads.yk0;
import com.google.android.gms.internal.ads.zm0;

public final class BannerSignalsHandler implements jv1, yk0, an0 {

    /**
     * Cast separately in each method, so an instance can only serve the method that matches its
     * target's runtime type.
     */
    public final Object target;
    
    public BannerSignalsHandler(Object target) {
        this.target = target;
    }

    @Override
    public final ew1 a_6() {
        PreLiveFragment module = (PreLiveFragment) target;
        
        return module.newSignalRequest(module.context, null, "BANNER", null, null).execute();
    }
    
    @Override
    public final void h(boolean swollowThrown, Context context, xi0 swollowMajorErrors) throws zm0 {
        y11 parent =(y11)target;
        try {
            ((th1)parent.b).b(swollowThrown);
            th1 adapter = (th1)parent.b;
            adapter.getClass();
            try {
                adapter.a.M3(new wrapper.Wrapper<>(context));
                return;
            } catch (Throwable e) {
                // Any failure from M3 is wrapped in jh1 so the outer catch handles it the same way
                // as a jh1 from the b call.
                throw new jh1(e);
            }
        } catch (jh1 e) {
            // zm0 gets the jh1's cause, not the jh1 itself.
            throw new zm0(e.getCause());
        }
    }
    
    @Override
    public final void e(Object listener) {
        Context context = (Context)target;
        ((ej0)listener).e(context);
    }
}
