/*
 * Turns an input value into a future in one of two ways, chosen by the kind fixed at construction.
 * With kind 0 the payload is a bz request: the input stream is wrapped in a JsonReader inside a
 * ProductViewModel, the request's bundle t is attached to it as a JSON string, and the reader is
 * returned in an already completed future. Any other kind treats the payload as an x90 and builds
 * a fixed list of signal sources. Each source is bound to the shared t30.a executor or to
 * executors drawn from the module's scheduler provider. The list goes to an hc1 collector, whose
 * future for an empty JSONObject is returned.
 */
package app.signals;

import android.content.Context;
import android.os.Bundle;
import android.util.JsonReader;

import checks.Checks;

import com.google.android.gms.internal.ads.aa0;
import com.google.android.gms.internal.ads.bz;
import com.google.android.gms.internal.ads.cd1;
import com.google.android.gms.internal.ads.ck;
import com.google.android.gms.internal.ads.ew1;
import com.google.android.gms.internal.ads.fc1;
import com.google.android.gms.internal.ads.fu0;
import com.google.android.gms.internal.ads.fy;
import com.google.android.gms.internal.ads.gd1;
import com.google.android.gms.internal.ads.hc1;
import com.google.android.gms.internal.ads.he1;
import com.google.android.gms.internal.ads.jd1;
import com.google.android.gms.internal.ads.kv1;
import com.google.android.gms.internal.ads.mk1;
import com.google.android.gms.internal.ads.n20;
import com.google.android.gms.internal.ads.pd1;
import com.google.android.gms.internal.ads.qc1;
import com.google.android.gms.internal.ads.s30;
import com.google.android.gms.internal.ads.sf2;
import com.google.android.gms.internal.ads.t30;
import com.google.android.gms.internal.ads.ta1;
import com.google.android.gms.internal.ads.td1;
import com.google.android.gms.internal.ads.vc1;
import com.google.android.gms.internal.ads.w20;
import com.google.android.gms.internal.ads.ws1;
import com.google.android.gms.internal.ads.x90;
import com.google.android.gms.internal.ads.ya1;
import com.google.android.gms.internal.ads.yc1;
import com.google.android.gms.internal.ads.z80;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements kv1 so it can serve as the async step of FutureUtils.transformAsync, as
 * SignalFetchFunction does with kind 0 and its bz request.
 */
public final class AdResponseFunction implements kv1 {
    /**
     * Selects the branch in e: 0 wraps a stream response, and any other value runs signal
     * collection.
     */
    public final int kind;
    /**
     * Its required type depends on kind: a bz for 0, an x90 otherwise; a mismatch throws
     * ClassCastException in e.
     */
    public final Object payload;

    public AdResponseFunction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final ew1 e(Object inputValue) throws IOException {
        switch (kind) {
            case 0: {
                bz adRequest = (bz) payload;
                InputStream inputStream = (InputStream) inputValue;
                // The reader uses the platform default charset. This method neither reads nor
                // closes the stream itself; it is only wrapped for the returned ProductViewModel.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                JsonReader jsonReader = new JsonReader(inputStreamReader);
                ProductViewModel responseReader = new ProductViewModel(jsonReader);
                Bundle adContentBundle = adRequest.t;
                try {
                    // Convert bundle into json string
                    responseReader.extrasJson = client.AdsClient.instance.util.bundleToJson(adContentBundle).toString();
                } catch (JSONException e) {
                    // A bundle that cannot be converted still gives a usable value: extrasJson
                    // falls back to an empty JSON object instead of failing the future.
                    responseReader.extrasJson = "{}";
                }
                // All work here is synchronous, so the reader is returned in a completed future to
                // fit the kv1 contract.
                return concurrent.FutureUtils.immediate(responseReader);
            }
            default: {
                x90 metadataInput = (x90) payload;
                // Only null passes this cast because Void has no instances; the value is not used
                // afterwards.
                Void nullInput = (Void) inputValue;
                
                // Resolve common dependencies
                aa0 module = metadataInput.b;
                Context context = (Context) module.b.u;
                Checks.notNull(context);
                // The shared executor is handed to most of the providers built below and to the
                // collector.
                s30 executor = t30.a;
                Checks.notNull(executor);
                Checks.notNull(metadataInput.a.a.u);
    
                // Timed signal sources
                ta1 sdkProvider = new ta1();
                sf2 scheduler = module.k;
                // Each ya1 and provider takes its own scheduler.b() call. Whether these calls
                // return one executor or several depends on the sf2 behind module.k.
                ScheduledExecutorService schedulerExecutor = (ScheduledExecutorService) scheduler.b();
                // ya1 pairs a source with a long and a scheduled executor. Every ya1 here gets 0L
                // except the user-info proxy, which gets the ck.p3 flag value.
                ya1 platformInfo = new ya1(sdkProvider, 0L, schedulerExecutor);

                ScheduledExecutorService sessionExecutor = (ScheduledExecutorService) scheduler.b();
                z80 repeatingModule = module.b;
                Checks.notNull((android.content.Context) repeatingModule.u);
                td1 userInfoProvider = new td1(sessionExecutor);
                ScheduledExecutorService userInfoExecutor = (ScheduledExecutorService) scheduler.b();
                long userInfoTimeout = (long) client.AdsConfig.instance.flags.get(ck.p3);
                ya1 userInfoProxy = new ya1(userInfoProvider, userInfoTimeout, userInfoExecutor);

                n20 signalsProvider = new n20();
                android.content.Context signalsContext = (android.content.Context) repeatingModule.u;
                Checks.notNull(signalsContext);
                ScheduledExecutorService signalsExecutor = (ScheduledExecutorService) scheduler.b();
                int visibilityCheckMethod = metadataInput.a.b;
                fy adParams = metadataInput.a.a;
                // qc1 gets the visibility method value and the fy fields B and A, in that order,
                // all taken from metadataInput.a.
                qc1 metadataCollector = new qc1(signalsProvider, 
                    signalsContext, 
                    signalsExecutor, 
                    executor, 
                    visibilityCheckMethod, 
                    adParams.B, 
                    adParams.A);
                ScheduledExecutorService deviceSignalsExecutor = (ScheduledExecutorService) scheduler.b();
                ya1 deviceSignals = new ya1(metadataCollector, 0L, deviceSignalsExecutor);

                he1 viewInfoProvider = new he1(executor);
                ScheduledExecutorService viewExecutor = (ScheduledExecutorService) scheduler.b();
                ya1 viewSignals = new ya1(viewInfoProvider, 0L, viewExecutor);

                Checks.notNull(signalsContext);
                Checks.notNull(adParams.u);
                yc1 placeholderApp = new yc1(executor);

                // Further signal providers
                fc1[] metadataProviders = new fc1[6];
                Checks.notNull(signalsContext);
                metadataProviders[0] = new jd1(executor);
                List allowedFormats = adParams.z;
                Checks.notNull(allowedFormats);
                metadataProviders[1] = new pd1(executor, allowedFormats);
                String platform = adParams.w;
                Checks.notNull(platform);
                metadataProviders[2] = new vc1(executor, platform);
                Checks.notNull(signalsContext);
                sf2 metadataScheduler = module.Y;
                // Y is asked twice, here and again for slot 5, so gd1 and cd1 each get the w20
                // from their own call.
                w20 foregroundMetadata = (w20) metadataScheduler.b();
                ScheduledExecutorService metadataExecutor = (ScheduledExecutorService) scheduler.b();
                Checks.notNull(adParams.u);
                metadataProviders[3] = new gd1(foregroundMetadata,
                    metadataExecutor,
                    executor);
                // Slot 4 comes ready-made from the y0 provider instead of being built here.
                metadataProviders[4] = (fc1) module.y0.b();
                Checks.notNull(adParams.u);
                w20 backgroundMetadata = (w20) metadataScheduler.b();
                ScheduledExecutorService backgroundMetadataExecutor = (ScheduledExecutorService) scheduler.b();
                metadataProviders[5] = new cd1(backgroundMetadata,
                    backgroundMetadataExecutor, 
                    executor);
                // Joins the five single sources and the six array entries into one ws1 for the
                // collector.
                ws1 signalProxies = ws1.u(platformInfo, userInfoProxy, deviceSignals, viewSignals, placeholderApp, metadataProviders);

                // Execute signal collection
                mk1 placeholderHandler = (mk1) metadataInput.c.b();
                fu0 placeholderExecutor = (fu0) module.R.b();
                hc1 collector = new hc1(
                    context,
                    executor,
                    signalProxies,
                    placeholderHandler,
                    placeholderExecutor
                );

                // Collection starts from an empty JSON object; unlike SignalFunction's default
                // branch, no caller settings are added.
                JSONObject localResult = new JSONObject();
                // Returns hc1's future as is, with no transform or error handling added here.
                return collector.a(localResult);
            }
        }
    }

}
