/*
 * Turns a bz request into a future response reader. The source future is chosen by whether the
 * request's w value is restricted and by the ck.q6 flag. That future is then limited to ck.u4
 * seconds, and any failure is replaced by a bx0 fallback. The result goes to AdResponseFunction
 * kind 0 on the given executor.
 */
package app.signals;

import android.os.Binder;

import com.google.android.gms.internal.ads.ax0;
import com.google.android.gms.internal.ads.bx0;
import com.google.android.gms.internal.ads.bz;
import com.google.android.gms.internal.ads.ck;
import com.google.android.gms.internal.ads.cx0;
import com.google.android.gms.internal.ads.ew1;
import com.google.android.gms.internal.ads.kv1;
import com.google.android.gms.internal.ads.s30;
import com.google.android.gms.internal.ads.uv1;
import com.google.android.gms.internal.ads.zv1;
import com.google.android.gms.internal.ads.zx0;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import services.AdServices;
import util.AdUtil;

public final class SignalFetchFunction implements kv1 {

    public final Executor executor;
    public final cx0 dependencies;
        
    public SignalFetchFunction(s30 executor, cx0 dependencies) {
        this.executor = executor;
        this.dependencies = dependencies;
    }

    @Override
    public final ew1 e(Object inputListener) {
        bz input = (bz) inputListener;
        cx0 creator = dependencies;
        creator.getClass();
        String requestValue = input.w;
        AdUtil util = AdServices.instance.util;
        ew1 localAdFuture;

        // A restricted value skips both fetch paths; the future is built from zx0(1) through zv1.
        if (AdUtil.isRestricted(requestValue)) {
            localAdFuture = new zv1(new zx0(1));
        } else if ((Boolean) client.AdsConfig.instance.flags.get(ck.q6)) {
            localAdFuture = creator.c.j0(new ax0(creator, input));
        } else {
            localAdFuture = creator.d.b(input);
        }
        // Read now on the thread running e, so the fallback gets the uid seen at call time, not
        // one read later on a pool thread.
        int creatingUid = Binder.getCallingUid();
        // The timeout and any other Throwable, including the timeout's own failure, are all sent
        // to bx0 with the request and the uid. ck.u4 is read as whole seconds.
        uv1 taskFuture = uv1.r(localAdFuture);

        // Fetch with a timeout, falling back on any failure
        ew1 requestTokenFuture = concurrent.FutureUtils.catchingAsync(
            (uv1) concurrent.FutureUtils.withTimeout(taskFuture, ((Integer) client.AdsConfig.instance.flags.get(ck.u4)).intValue(), TimeUnit.SECONDS, creator.a)
            , Throwable.class,
            new bx0(creator, input, creatingUid)
            , creator.b
        );
        // Runs on the executor given to the constructor, not on creator.b, which runs the
        // fallback.
        return concurrent.FutureUtils.transformAsync(requestTokenFuture, new AdResponseFunction(0, input), executor);
    }
}
