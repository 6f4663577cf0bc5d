/*
 * Maps an input to a future in three ways chosen by kind. Kind 0 calls the fragment's
 * custom-rendered click-signals function for a Uri and maps the result with ClickSignalsTransform.
 * Kind 1 turns a JSONObject into a ua0 reader and returns it in a completed future, inside a dh1
 * with an androidx y built from the service's hh1. Any other kind builds the same kind of provider
 * list as AdResponseFunction's default branch, but from a w90, and starts collection from the
 * caller's Bundle converted to JSON.
 */
package app.signals;

import android.content.Context;
import android.os.Bundle;

import checks.Checks;

import com.google.android.gms.internal.ads.aa0;
import com.google.android.gms.internal.ads.bz;
import com.google.android.gms.internal.ads.cd1;
import com.google.android.gms.internal.ads.ck;
import com.google.android.gms.internal.ads.dh1;
import com.google.android.gms.internal.ads.ew1;
import com.google.android.gms.internal.ads.fc1;
import com.google.android.gms.internal.ads.fu0;
import com.google.android.gms.internal.ads.gd1;
import com.google.android.gms.internal.ads.hc1;
import com.google.android.gms.internal.ads.he1;
import com.google.android.gms.internal.ads.hh1;
import com.google.android.gms.internal.ads.jd1;
import com.google.android.gms.internal.ads.kv1;
import com.google.android.gms.internal.ads.kx0;
import com.google.android.gms.internal.ads.md1;
import com.google.android.gms.internal.ads.mk1;
import com.google.android.gms.internal.ads.n20;
import com.google.android.gms.internal.ads.pd1;
import com.google.android.gms.internal.ads.qc1;
import com.google.android.gms.internal.ads.s30;
import com.google.android.gms.internal.ads.sf2;
import com.google.android.gms.internal.ads.t30;
import com.google.android.gms.internal.ads.td1;
import com.google.android.gms.internal.ads.ua0;
import com.google.android.gms.internal.ads.w20;
import com.google.android.gms.internal.ads.w90;
import com.google.android.gms.internal.ads.ws1;
import com.google.android.gms.internal.ads.ya1;
import com.google.android.gms.internal.ads.yc1;
import com.google.android.gms.internal.ads.yg1;
import com.google.android.gms.internal.ads.z80;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;

public final class SignalFunction implements kv1 {

    /**
     * 0 means click signals, 1 means JSON to reader, and anything else means bundle-seeded
     * collection; payload must have the matching type.
     */
    public final int kind;
    public final Object payload;

    public SignalFunction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final ew1 e(Object inputValue) throws yg1, JSONException {
        switch (kind) {
            case 0: {
                PreLiveFragment fragment = (PreLiveFragment) payload;
                android.net.Uri uri = (android.net.Uri) inputValue;
                // ClickSignalsTransform gets 0 as its third argument, and the mapping runs on the
                // fragment's background executor.
                return concurrent.FutureUtils.transform(fragment.invokeFunction("google.afma.nativeAds.getPublisherCustomRenderedClickSignals"), new ClickSignalsTransform(fragment, uri, 0), fragment.backgroundExecutor);
            }
            case 1: {
                kx0 service = (kx0) payload;
                org.json.JSONObject input = (org.json.JSONObject) inputValue;
                
                hh1 reader = service.d;
                // Built from 7 and the service's hh1, then paired with the reader in the dh1
                // below.
                androidx.lifecycle.y createReader = new androidx.lifecycle.y(7, reader);
                
                // Convert JSONObject into a reader
                String readableObject = input.toString();
                // Goes through a string, so the reader sees the object as it is now; later changes
                // to input are not seen.
                ua0 jsonReader = ua0.a(new java.io.StringReader(readableObject));
        
                // The completed future carries both parts and does no reading itself.
                return concurrent.FutureUtils.immediate(new dh1(createReader, jsonReader));
            }
            default: {
                w90 moduleInput = (w90) payload;
                // Kept as a Bundle until the last step, where it becomes the collector's starting
                // JSON.
                Bundle settings = (Bundle) inputValue;
                
                // Resolve common dependencies
                aa0 module = moduleInput.b;
                Context context = (Context) module.b.u;
                Checks.notNull(context);
                s30 executor = t30.a;
                Checks.notNull(executor);
                Checks.notNull(moduleInput.a.a.w);
    
                // Timed signal sources
                md1 sdkProvider = new md1(executor);
                sf2 scheduler = module.k;
                ScheduledExecutorService schedulerExecutor = (ScheduledExecutorService) scheduler.b();
                ya1 platformInfo = new ya1(sdkProvider, 0L, schedulerExecutor);

                ScheduledExecutorService sessionExecutor = (ScheduledExecutorService) scheduler.b();
                z80 repeatingModule = module.b;
                Checks.notNull((android.content.Context) repeatingModule.u);
                td1 userInfoProvider = new td1(sessionExecutor);
                ScheduledExecutorService userInfoExecutor = (ScheduledExecutorService) scheduler.b();
                // Same ck.p3 flag as AdResponseFunction, given to the user-info ya1 in the same
                // way.
                long userInfoTimeout = (long) client.AdsConfig.instance.flags.get(ck.p3);
                ya1 userInfoProxy = new ya1(userInfoProvider, userInfoTimeout, userInfoExecutor);

                n20 signalsProvider = new n20();
                android.content.Context signalsContext = (android.content.Context) repeatingModule.u;
                Checks.notNull(signalsContext);
                ScheduledExecutorService signalsExecutor = (ScheduledExecutorService) scheduler.b();
                int visibilityCheckMethod = moduleInput.a.b;
                bz adParams = moduleInput.a.a;
                // Takes E and D from the bz, where AdResponseFunction passes B and A from an fy.
                qc1 metadataCollector = new qc1(signalsProvider, 
                    signalsContext, 
                    signalsExecutor, 
                    executor, 
                    visibilityCheckMethod, 
                    adParams.E, 
                    adParams.D);
                ScheduledExecutorService deviceSignalsExecutor = (ScheduledExecutorService) scheduler.b();
                ya1 deviceSignals = new ya1(metadataCollector, 0L, deviceSignalsExecutor);

                he1 viewInfoProvider = new he1(executor);
                ScheduledExecutorService viewExecutor = (ScheduledExecutorService) scheduler.b();
                ya1 viewSignals = new ya1(viewInfoProvider, 0L, viewExecutor);

                Checks.notNull(signalsContext);
                Checks.notNull(adParams.w);
                yc1 placeholderApp = new yc1(executor);

                // Further signal providers
                fc1[] metadataProviders = new fc1[6];
                Checks.notNull(signalsContext);
                metadataProviders[0] = new jd1(executor);
                Checks.notNull(executor);
                Checks.notNull(moduleInput.a.a.x);
                // Uses the same x field that was checked just above.
                metadataProviders[1] = new pd1(executor, moduleInput.a.a.x);
                // Slot 2 is supplied by the w90 itself, where AdResponseFunction builds a vc1 from
                // a platform string.
                metadataProviders[2] = moduleInput.a();
                Checks.notNull(signalsContext);
                sf2 metadataScheduler = module.Y;
                // Y is asked twice, here and for slot 5, so gd1 and cd1 each get their own w20.
                w20 foregroundMetadata = (w20) metadataScheduler.b();
                ScheduledExecutorService metadataExecutor = (ScheduledExecutorService) scheduler.b();
                metadataProviders[3] = new gd1(foregroundMetadata, 
                    metadataExecutor,
                    executor);
                metadataProviders[4] = (fc1) module.y0.b();
                w20 backgroundMetadata = (w20) metadataScheduler.b();
                ScheduledExecutorService backgroundMetadataExecutor = (ScheduledExecutorService) scheduler.b();
                metadataProviders[5] = new cd1(backgroundMetadata, 
                    backgroundMetadataExecutor, 
                    executor);
                // Same order as the response path: five single sources, then slots 0 to 5.
                ws1 signalProxies = ws1.u(platformInfo, userInfoProxy, deviceSignals, viewSignals, placeholderApp, metadataProviders);

                // Execute signal collection
                mk1 placeholderHandler = (mk1) moduleInput.c.b();
                fu0 placeholderExecutor = (fu0) module.R.b();
                hc1 collector = new hc1(
                    context,
                    executor,
                    signalProxies,
                    placeholderHandler,
                    placeholderExecutor
                );

                // Unlike AdResponseFunction's stream branch, a JSONException from bundleToJson is
                // not caught here, so it leaves e as declared.
                return collector.a(client.AdsClient.instance.util.bundleToJson(settings));
            }
        }
    }
}
