/*
 * Gathers unrelated helpers in one final class: Glide hooks that store a GifDrawable's raw bytes,
 * flag-gated factories for ad renderers, a coroutine resume routine, native CPU architecture
 * detection, X25519 key agreement, Android tracing wrappers and argument checks, and AppAuth
 * browser selection. It keeps no instance state of its own; its static constants are four
 * instances, an mn0 holder and two Symbol markers. Key material flows from generatePrivateKey or a
 * caller's 32 bytes through derivePublicKey into x25519, which also performs the shared-secret
 * step with a peer key. beginTrace and endTrace must be paired on the same thread, and
 * detectCpuArchitecture calls logArchitecture to report inputs it can't map.
 */
package app.support;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;

import androidx.datastore.preferences.protobuf.k1_2;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;
import com.google.android.gms.internal.ads.al;
import com.google.android.gms.internal.ads.ck;
import com.google.android.gms.internal.ads.d82;
import com.google.android.gms.internal.ads.gu1;
import com.google.android.gms.internal.ads.hk1;
import com.google.android.gms.internal.ads.hl;
import com.google.android.gms.internal.ads.ia_2;
import com.google.android.gms.internal.ads.ik1;
import com.google.android.gms.internal.ads.mn0;
import com.google.android.gms.internal.ads.nk1;
import com.google.android.gms.internal.ads.pk0;
import com.google.android.gms.internal.ads.r82;
import com.google.android.gms.internal.ads.rm1;
import com.google.android.gms.internal.ads.uk1;
import com.google.android.gms.internal.ads.yk0;
import com.google.android.gms.internal.measurement.wa_2;

import ad.PurchaseLauncher;
import adconfig.AdFlags;
import adconfig.AdRequestParams;
import encoding.HexEncoder;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.internal.Symbol;
import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.browser.CustomTabManager;
import platform.DeviceInfo;
import results.Failures;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

public final class SupportUtils implements ConfigSupplier, yk0, BrowserMatcher, ResourceEncoder, ResourceTranscoder {
    /**
     * The four SupportUtils instances are interchangeable: with no instance fields, every method
     * behaves the same on each.
     */
    public static final SupportUtils instance = new SupportUtils();
    public static final SupportUtils defaultInstance = new SupportUtils();
    public static final mn0 emptyHolder = new mn0(0);
    public static final SupportUtils sharedInstance = new SupportUtils();
    public static final SupportUtils commonInstance = new SupportUtils();

    /**
     * Kotlin coroutine Symbol markers; each Symbol is a distinct object, so holders of these
     * constants can test for them by reference.
     */
    public static final Symbol UNDEFINED = new Symbol("UNDEFINED");
    public static final Symbol REUSABLE_CLAIMED = new Symbol("REUSABLE_CLAIMED");

    public SupportUtils() {
    }

    /**
     * Delegates entirely to wa_2.u.a_6().v(); this object contributes no state to the returned
     * value.
     */
    @Override
    public Object getConfig() {
        List flags = FlagRegistry.flags;
        return wa_2.u.a_6().v();
    }

    /**
     * SOURCE tells Glide to cache the original data unchanged, so the GIF bytes written by encode
     * are stored as they arrived rather than re-encoded.
     */
    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        return EncodeStrategy.SOURCE;
    }

    /**
     * Expects a Resource wrapping a GifDrawable; any other resource type fails the casts with
     * ClassCastException. Returns true once the bytes reach save, and false on an IOException,
     * which is logged only when the GifEncoder tag allows WARN.
     */
    @Override
    public boolean encode(Object resource, File save, Options options) {
        GifDrawable drawable = (GifDrawable) ((Resource) resource).get();
        try {
            // asReadOnlyBuffer gives a view with its own position and limit, so writing it out
            // leaves the drawable's buffer position untouched.
            ByteBufferUtil.toFile(drawable.t.a.a.a().asReadOnlyBuffer(), save);
            return true;
        } catch (IOException e) {
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
        }
        return false;
    }

    /**
     * Turns the GifDrawable's bytes into a BytesResource, either reusing the backing array or
     * copying into a new one. A SafeArray is built from offset, limit and array only for a
     * writable buffer that exposes its array.
     */
    @Override
    public Resource transcode(Resource resource, Options options) {
        GifDrawable drawable = (GifDrawable) resource.get();
        ByteBuffer buffer = drawable.t.a.a.a().asReadOnlyBuffer();
        ByteBufferUtil.SafeArray safeArray = null;
        if (!buffer.isReadOnly() && buffer.hasArray()) {
            byte[] array = buffer.array();
            int offset = buffer.arrayOffset();
            int limit = buffer.limit();
            safeArray = new ByteBufferUtil.SafeArray(offset, limit, array);
        }
        byte[] byteBufferArray = null;
        // Only a buffer covering its whole backing array can be used directly
        if (safeArray == null || (safeArray.a != 0 || safeArray.b != safeArray.c.length)) {
            // A further read-only view is read so that get advances only its own position; setting
            // position 0 makes the copy start at the first byte whatever position the view
            // inherited. For example, a limit of 1000 yields a 1000-byte array.
            ByteBuffer duplicate = buffer.asReadOnlyBuffer();
            byteBufferArray = new byte[duplicate.limit()];
            duplicate.position(0);
            duplicate.get(byteBufferArray);
        } else {
            byteBufferArray = buffer.array();
        }
        return new BytesResource(byteBufferArray);
    }

    /**
     * Builds a renderer with createRenderer and configures it only if it is an ik1; a uk1 or other
     * hk1 is returned untouched. For an ik1 it calls f, then b with value, and passes the request
     * tag to G only when that tag is non-empty and fully matches the regex stored in AdFlags under
     * ck.m7.
     */
    public static hk1 createConfiguredRenderer(Context context, int type, int value, AdRequestParams request) {
        hk1 renderer = SupportUtils.createRenderer(context, type);
        if (!(renderer instanceof ik1)) {
            return renderer;
        }
        renderer.f();
        renderer.b(value);
        String tag = request.requestTag;
        // Pattern.matches needs the whole tag to match, not a substring, and compiles the flag's
        // pattern on every call; a null or empty tag skips the check and counts as no match.
        boolean matches = !TextUtils.isEmpty(tag) ? Pattern.matches(((String) AdFlags.instance.store.get(ck.m7)), tag) : false;
        if (matches) {
            renderer.G(request.requestTag);
        }
        return renderer;
    }

    /**
     * Returns an ik1 only when nk1.a() is true, the type maps to one of the hl flags, and that
     * flag's d() yields true; every other case returns a new uk1.
     */
    public static hk1 createRenderer(Context context, int type) {
        al enabledFlag = null;
        if (nk1.a()) {
            // Cases are on type minus 2. Type 7 gives kind 5 and selects hl.b, types 22 and 23
            // select hl.e, and type 2 gives kind 0, hits default, and falls back to uk1.
            int kind = type - 2;
            switch (kind) {
                case 2:
                case 3:
                case 6:
                case 7:
                case 8: {
                    enabledFlag = hl.c;
                    break;
                }
                case 5: {
                    enabledFlag = hl.b;
                    break;
                }
                case 20:
                case 21: {
                    enabledFlag = hl.e;
                    break;
                }
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    enabledFlag = hl.d;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return enabledFlag != null && ((Boolean) enabledFlag.d()).booleanValue() ? new ik1(context, type) : new uk1();
    }

    // Resumes the continuation, either through its dispatcher or on the current event loop.
    public static void dispatchResume(Object result, Continuation caller, Function1 callee) {
        // Only an e_2 caller goes through the dispatch logic; any other continuation is resumed
        // directly at the end with the raw result.
        if (caller instanceof kotlinx.coroutines.internal.e_2) {
            kotlinx.coroutines.internal.e_2 dispatched = (kotlinx.coroutines.internal.e_2) caller;
            // The result is turned into the state stored on the continuation. A failure found by
            // yb.h_2.a becomes a t_2, a success with a callee becomes a u_2 pairing result and
            // callee, and a plain success is stored as is.
            Throwable exception = yb.h_2.a(result);
            boolean cancelled = false;
            Object state;
            if (exception == null) {
                if (callee != null) {
                    state = new kotlinx.coroutines.u_2(result, callee);
                } else {
                    state = result;
                }
            } else {
                state = new kotlinx.coroutines.t_2(exception, false);
            }
            Continuation delegate = dispatched.x;
            CoroutineContext context = dispatched.getContext();
            kotlinx.coroutines.z_2 dispatcher = dispatched.w;
            // When dispatcher.y0 accepts the context, the state and mode 1 are written into y and
            // v before w0 receives the continuation, so both are already set when it is handed
            // over.
            if (dispatcher.y0(context)) {
                dispatched.y = state;
                dispatched.v = 1;
                dispatcher.w0(dispatched.getContext(), dispatched);
            } else {
                kotlinx.coroutines.v0_2 eventLoop = kotlinx.coroutines.b2_2.a();
                // When C0 is true, the continuation is queued on the event loop with A0 rather
                // than run inline, after the same y and v writes as the dispatcher path.
                if (eventLoop.C0()) {
                    dispatched.y = state;
                    dispatched.v = 1;
                    eventLoop.A0(dispatched);
                } else {
                    // B0(true) is matched by z0(true) on every exit from this block: after normal
                    // completion, after a failure handled by i, and in the fatal path before the
                    // rethrow.
                    eventLoop.B0(true);
                    try {
                        kotlinx.coroutines.g1_2 job = dispatched.getContext().get(kotlinx.coroutines.g1_2.b_2.t);
                        // If the context's job is no longer active, the continuation is completed
                        // with the job's cancellation cause instead of result.
                        if (job != null && !job.a()) {
                            CancellationException cause = job.v();
                            dispatched.b(state, cause);
                            dispatched.g(Failures.create(cause));
                            cancelled = true;
                        }
                        if (!cancelled) {
                            // The delegate is resumed with the raw result, not state. u_2.a is
                            // called in finally, even when resumeWith throws, unless x_2.b
                            // produced a g2_2 whose f0 returns false.
                            Object countOrElement = dispatched.z;
                            CoroutineContext delegateContext = delegate.getContext();
                            Object oldState = kotlinx.coroutines.internal.u_2.b(delegateContext, countOrElement);
                            kotlinx.coroutines.g2_2 undispatched;
                            if (oldState != kotlinx.coroutines.internal.u_2.a_5) {
                                undispatched = kotlinx.coroutines.x_2.b(delegate, delegateContext, oldState);
                            } else {
                                undispatched = null;
                            }
                            try {
                                delegate.resumeWith(result);
                            } finally {
                                if (undispatched == null || undispatched.f0()) {
                                    kotlinx.coroutines.internal.u_2.a(delegateContext, oldState);
                                }
                            }
                        }
                        // Keeps calling E0 until it returns false, so the event loop drains before
                        // z0 runs.
                        while (eventLoop.E0()) {
                        }
                    } catch (Throwable failure) {
                        try {
                            // A failure anywhere in the inline run is passed to i with a null
                            // second argument; the error leaves this method only if i itself
                            // throws.
                            dispatched.i(failure, null);
                        } catch (Throwable fatal) {
                            eventLoop.z0(true);
                            throw fatal;
                        }
                    }
                    eventLoop.z0(true);
                }
            }
        } else {
            caller.resumeWith(result);
        }
    }

    /**
     * Builds one semicolon-separated diagnostic line and sends it to log.b with code 4007. For
     * example, with no ELF header and debugInfo "Empty dev arch", the line ends with
     * "CPU_ABI2:<value>;dbg:Empty dev arch;".
     */
    public static final void logArchitecture(byte[] elfHeader, String debugInfo, rm1 log) {
        StringBuilder builder = new StringBuilder();
        builder.append("os.arch:");
        builder.append(System.getProperty(ia_2.c(21)));
        builder.append(";");
        try {
            // Build.SUPPORTED_ABIS is read through reflection, so the method still runs where the
            // field is absent; a missing or inaccessible field only drops the supported_abis part.
            String[] abis = (String[]) Build.class.getField("SUPPORTED_ABIS").get(null);
            if (abis != null) {
                builder.append("supported_abis:");
                builder.append(Arrays.toString(abis));
                builder.append(";");
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
        builder.append("CPU_ABI:");
        builder.append(Build.CPU_ABI);
        builder.append(";CPU_ABI2:");
        builder.append(Build.CPU_ABI2);
        builder.append(";");
        if (elfHeader != null) {
            builder.append("ELF:");
            builder.append(Arrays.toString(elfHeader));
            builder.append(";");
        }
        if (debugInfo != null) {
            builder.append("dbg:");
            builder.append(debugInfo);
            builder.append(";");
        }
        log.b(4007, builder.toString());
    }

    /**
     * Returns 1, 3, 5, 6 or 7, which the final switch names UNSUPPORTED, ARM7, X86, ARM64 and
     * X86_64, and logs that name under code 5018. It first reads the ELF header of a .so file in
     * the app's lib directory. The value 1000 is used internally when no library is found, sending
     * control to the ABI-based fallback.
     */
    public static final int detectCpuArchitecture(Context context, rm1 log) {
        File libDir = new File(new File(context.getApplicationInfo().dataDir), "lib");
        int architecture;
        // A missing lib directory and an empty or null listing both log under 5017 and fall back
        // to detection from the device ABI.
        if (!libDir.exists()) {
            log.b(5017, "No lib/");
            architecture = 1000;
        } else {
            File[] libraries = libDir.listFiles(new gu1(Pattern.compile(".*\\.so$", Pattern.CASE_INSENSITIVE)));
            if (libraries != null && libraries.length != 0) {
                architecture = 1;
                // Reads the machine type from the ELF header of the first native library
                try (FileInputStream stream = new FileInputStream(libraries[0])) {
                    byte[] header = new byte[20];
                    // A read that returns fewer than 20 bytes leaves the code at 1 without logging
                    // the header.
                    if (stream.read(header) == 20) {
                        byte[] machine = {0, 0};
                        // header[5] is the ELF data-encoding byte. For any value other than 2, the
                        // bytes at offsets 18 and 19 are swapped so that the big-endian getShort
                        // reads them little-endian. For example, header[18] = 0xB7 and header[19]
                        // = 0 give machine {0, 0xB7}, the short 183, and code 6.
                        if (header[5] != 2) {
                            machine[0] = header[19];
                            machine[1] = header[18];
                            short machineType = ByteBuffer.wrap(machine).getShort();
                            if (machineType == 3) {
                                architecture = 5;
                            } else if (machineType == 40) {
                                architecture = 3;
                            } else if (machineType == 62) {
                                architecture = 7;
                            } else if (machineType == 183) {
                                architecture = 6;
                            }
                        }
                        // Any machine type outside the four handled values, or a header whose byte
                        // 5 is 2, is reported along with the raw header bytes.
                        if (architecture == 1) {
                            logArchitecture(header, null, log);
                        }
                    }
                } catch (IOException e) {
                    logArchitecture(null, e.toString(), log);
                    architecture = 1;
                }
            } else {
                log.b(5017, "No .so");
                architecture = 1000;
            }
        }
        if (architecture == 1000) {
            // The property named by ia_2.c(21) is used directly only when it is "i686" or
            // "armv71"; otherwise the first SUPPORTED_ABIS entry is used, then CPU_ABI, then
            // CPU_ABI2. For example, SUPPORTED_ABIS of [arm64-v8a, armeabi-v7a] gives "arm64-v8a",
            // code 6 and the name ARM64.
            HashSet<String> knownArchs = new HashSet<>(Arrays.asList("i686", "armv71"));
            String abi = System.getProperty(ia_2.c(21));
            if (TextUtils.isEmpty(abi) || !knownArchs.contains(abi)) {
                String[] supportedAbis = null;
                try {
                    supportedAbis = (String[]) Build.class.getField("SUPPORTED_ABIS").get(null);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    // A reflection failure is logged under 2024, and the code continues with
                    // CPU_ABI.
                    log.c(2024, 0L, e);
                }
                if (supportedAbis != null && supportedAbis.length > 0) {
                    abi = supportedAbis[0];
                } else {
                    abi = Build.CPU_ABI;
                    if (abi == null) {
                        abi = Build.CPU_ABI2;
                    }
                }
            }
            // Names are compared ignoring case; an empty ABI and any unmatched name are both
            // reported through logArchitecture and yield 1.
            if (TextUtils.isEmpty(abi)) {
                logArchitecture(null, "Empty dev arch", log);
                architecture = 1;
            } else if (abi.equalsIgnoreCase("i686") || abi.equalsIgnoreCase("x86")) {
                architecture = 5;
            } else if (abi.equalsIgnoreCase("x86_64")) {
                architecture = 7;
            } else if (abi.equalsIgnoreCase("arm64-v8a")) {
                architecture = 6;
            } else if (abi.equalsIgnoreCase("armeabi-v7a") || abi.equalsIgnoreCase("armv71")) {
                architecture = 3;
            } else {
                logArchitecture(null, abi, log);
                architecture = 1;
            }
        }
        String architectureName;
        switch (architecture) {
            case 1:
                architectureName = "UNSUPPORTED";
                break;
            case 3:
                architectureName = "ARM7";
                break;
            case 5:
                architectureName = "X86";
                break;
            case 6:
                architectureName = "ARM64";
                break;
            case 7:
                architectureName = "X86_64";
                break;
            default:
                architectureName = "null";
                break;
        }
        log.b(5018, architectureName);
        return architecture;
    }

    /**
     * Computes X25519 of a 32-byte private scalar and a 32-byte peer u-coordinate and returns the
     * 32-byte encoded result; derivePublicKey feeds it the base point. A length other than 32 for
     * either key throws InvalidKeyException, and the result is checked by a second computation
     * before it is returned.
     */
    public static byte[] x25519(byte[] privateKey, byte[] peerPublicKey) throws InvalidKeyException {
        if (privateKey.length != 32) {
            throw new InvalidKeyException("Private key must have 32 bytes.");
        }
        long[] output = new long[11];
        byte[] scalar = Arrays.copyOf(privateKey, 32);
        // Only the copy is clamped, so the caller's array is left unchanged: the low three bits of
        // byte 0 are cleared, and in byte 31 the top bit is cleared and bit 6 set.
        scalar[0] &= 0xf8;
        scalar[31] &= 0x7f;
        scalar[31] |= 0x40;
        if (peerPublicKey.length != 32) {
            throw new InvalidKeyException("Public key length is not 32-byte");
        }
        byte[] point = Arrays.copyOf(peerPublicKey, 32);
        // Only the low 255 bits of the peer key are used. The masked value is compared with each
        // of the seven entries of d82.a using MessageDigest.isEqual, and a match throws with that
        // entry in hex.
        point[31] &= 0x7f;
        for (int index = 0; index < 7; ++index) {
            byte[][] bannedKeys = d82.a;
            if (MessageDigest.isEqual(bannedKeys[index], point)) {
                throw new InvalidKeyException("Banned public key: " + HexEncoder.encode(bannedKeys[index]));
            }
        }
        long[] u = new long[10];
        // Each of the ten limbs is read as four little-endian bytes starting at k1_2.v[limb],
        // shifted right by k1_2.w[limb] and masked with k1_2.x[limb & 1], so even and odd limbs
        // use one of two masks.
        for (int limb = 0; limb < 10; ++limb) {
            int offset = k1_2.v[limb];
            int low = point[offset] & 0xff;
            u[limb] = ((long) (point[offset + 1] & 0xff) << 8 | low | (long) (point[offset + 2] & 0xff) << 16
                    | (long) (point[offset + 3] & 0xff) << 24) >> k1_2.w[limb] & k1_2.x[limb & 1];
        }
        // Ladder state starts as x = 1, z = 0, x2 = u and z2 = 1, with u copied into x2's first
        // ten limbs just below.
        long[] x2 = new long[19];
        long[] z2 = new long[19];
        z2[0] = 1L;
        long[] x = new long[19];
        x[0] = 1L;
        long[] z = new long[19];
        long[] nextX2 = new long[19];
        long[] nextZ2 = new long[19];
        nextZ2[0] = 1L;
        long[] nextX = new long[19];
        long[] nextZ = new long[19];
        nextZ[0] = 1L;
        System.arraycopy(u, 0, x2, 0, 10);
        // Montgomery ladder over the scalar bits, most significant first
        for (int byteIndex = 0; byteIndex < 32; ++byteIndex) {
            // byteIndex 0 reads scalar[31] and bitIndex 0 takes its bit 7, so 256 steps cover the
            // whole scalar. The current bit is passed to d82.a for both pairs before the step and
            // again after it.
            int currentByte = scalar[32 - byteIndex - 1] & 0xff;
            for (int bitIndex = 0; bitIndex < 8; ++bitIndex) {
                int bit = currentByte >> 7 - bitIndex & 1;
                d82.a(x, x2, bit);
                d82.a(z, z2, bit);
                // x and x2 are both read and overwritten in place by the next calls, so their
                // first ten limbs are copied first to keep the pre-update values for the k1_2.k
                // calls.
                long[] xOriginal = Arrays.copyOf(x, 10);
                long[] scaled = new long[19];
                long[] sumSquared = new long[19];
                long[] diffSquared = new long[19];
                long[] productA = new long[19];
                long[] productB = new long[19];
                long[] squareB = new long[19];
                long[] squareA = new long[19];
                k1_2.l(x, x, z);
                k1_2.k(z, xOriginal, z);
                long[] x2Original = Arrays.copyOf(x2, 10);
                k1_2.l(x2, x2, z2);
                k1_2.k(z2, x2Original, z2);
                k1_2.g(productA, x2, z);
                k1_2.g(productB, x, z2);
                k1_2.i(productA);
                k1_2.h(productA);
                k1_2.i(productB);
                k1_2.h(productB);
                long[] previousX2 = x2;
                // x2Original is reused as scratch here: productA's limbs are saved into it before
                // productA is overwritten.
                System.arraycopy(productA, 0, x2Original, 0, 10);
                k1_2.l(productA, productA, productB);
                k1_2.k(productB, x2Original, productB);
                k1_2.j(squareA, productA);
                k1_2.j(squareB, productB);
                k1_2.g(productB, squareB, u);
                k1_2.i(productB);
                k1_2.h(productB);
                System.arraycopy(squareA, 0, nextX2, 0, 10);
                System.arraycopy(productB, 0, nextZ2, 0, 10);
                k1_2.j(sumSquared, x);
                k1_2.j(diffSquared, z);
                k1_2.g(nextX, sumSquared, diffSquared);
                k1_2.i(nextX);
                k1_2.h(nextX);
                k1_2.k(diffSquared, sumSquared, diffSquared);
                // Only limbs 10 to 17 are cleared. The loop below fills limbs 0 to 9 with
                // diffSquared times 121665, which is (486662 - 2) / 4, derived from the curve
                // constant used further down.
                Arrays.fill(scaled, 10, 18, 0L);
                for (int limb = 0; limb < 10; ++limb) {
                    scaled[limb] = diffSquared[limb] * 121665L;
                }
                k1_2.h(scaled);
                k1_2.l(scaled, scaled, sumSquared);
                long[] previousNextZ = nextZ;
                k1_2.g(previousNextZ, diffSquared, scaled);
                k1_2.i(previousNextZ);
                k1_2.h(previousNextZ);
                d82.a(nextX, nextX2, bit);
                d82.a(previousNextZ, nextZ2, bit);
                // The buffers rotate instead of being reallocated. The freshly computed arrays
                // become x, z, x2 and z2, and the arrays they replace become scratch for the next
                // step, so the eight arrays stay distinct.
                x2 = nextX2;
                nextX2 = previousX2;
                long[] swapZ = nextZ2;
                nextZ2 = z2;
                z2 = swapZ;
                long[] swapX = nextX;
                nextX = x;
                x = swapX;
                nextZ = z;
                z = previousNextZ;
            }
        }
        long[] zInverse = new long[10];
        long[] zPow2 = new long[10];
        long[] zPow9 = new long[10];
        long[] zPow11 = new long[10];
        long[] zPow2To5 = new long[10];
        long[] zPow2To10 = new long[10];
        long[] zPow2To20 = new long[10];
        long[] zPow2To50 = new long[10];
        long[] zPow2To100 = new long[10];
        long[] tempA = new long[10];
        long[] tempB = new long[10];
        // Inverts z by raising it to p - 2
        k1_2.j(zPow2, z);
        k1_2.j(tempB, zPow2);
        k1_2.j(tempA, tempB);
        k1_2.f(zPow9, tempA, z);
        k1_2.f(zPow11, zPow9, zPow2);
        k1_2.j(tempA, zPow11);
        k1_2.f(zPow2To5, tempA, zPow9);
        k1_2.j(tempA, zPow2To5);
        k1_2.j(tempB, tempA);
        k1_2.j(tempA, tempB);
        k1_2.j(tempB, tempA);
        k1_2.j(tempA, tempB);
        k1_2.f(zPow2To10, tempA, zPow2To5);
        k1_2.j(tempA, zPow2To10);
        k1_2.j(tempB, tempA);
        // Each of these loops makes two k1_2.j calls per round, from round 2 up to its bound, so
        // together with the two calls before it a block applies k1_2.j exactly bound times: 2 + 4
        // × 2 = 10 for a bound of 10, and 2 + 49 × 2 = 100 for a bound of 100.
        for (int round = 2; round < 10; round += 2) {
            k1_2.j(tempA, tempB);
            k1_2.j(tempB, tempA);
        }
        k1_2.f(zPow2To20, tempB, zPow2To10);
        k1_2.j(tempA, zPow2To20);
        k1_2.j(tempB, tempA);
        for (int round = 2; round < 20; round += 2) {
            k1_2.j(tempA, tempB);
            k1_2.j(tempB, tempA);
        }
        k1_2.f(tempA, tempB, zPow2To20);
        k1_2.j(tempB, tempA);
        k1_2.j(tempA, tempB);
        for (int round = 2; round < 10; round += 2) {
            k1_2.j(tempB, tempA);
            k1_2.j(tempA, tempB);
        }
        k1_2.f(zPow2To50, tempA, zPow2To10);
        k1_2.j(tempA, zPow2To50);
        k1_2.j(tempB, tempA);
        for (int round = 2; round < 50; round += 2) {
            k1_2.j(tempA, tempB);
            k1_2.j(tempB, tempA);
        }
        k1_2.f(zPow2To100, tempB, zPow2To50);
        k1_2.j(tempB, zPow2To100);
        k1_2.j(tempA, tempB);
        for (int round = 2; round < 100; round += 2) {
            k1_2.j(tempB, tempA);
            k1_2.j(tempA, tempB);
        }
        k1_2.f(tempB, tempA, zPow2To100);
        k1_2.j(tempA, tempB);
        k1_2.j(tempB, tempA);
        for (int round = 2; round < 50; round += 2) {
            k1_2.j(tempA, tempB);
            k1_2.j(tempB, tempA);
        }
        k1_2.f(tempA, tempB, zPow2To50);
        k1_2.j(tempB, tempA);
        k1_2.j(tempA, tempB);
        k1_2.j(tempB, tempA);
        k1_2.j(tempA, tempB);
        k1_2.j(tempB, tempA);
        k1_2.f(zInverse, tempB, zPow11);
        // output combines the ladder's x with zInverse and is the value encoded and returned at
        // the end.
        k1_2.f(output, x, zInverse);
        // Before returning, the result is recomputed from u, output, x2 and z2 along two routes,
        // the first scaled by 4. The 32-byte encodings from k1_2.n must agree; otherwise an
        // IllegalStateException names the peer key in hex.
        long[] uTimesX = new long[10];
        long[] uPlusX = new long[10];
        long[] expected = new long[11];
        long[] actual = new long[11];
        long[] sumTimesX2 = new long[11];
        k1_2.f(uTimesX, u, output);
        k1_2.l(uPlusX, u, output);
        long[] curveA = new long[10];
        // 486662 is the Curve25519 coefficient A, placed in the lowest limb.
        curveA[0] = 486662L;
        k1_2.l(actual, uPlusX, curveA);
        k1_2.f(actual, actual, z2);
        k1_2.l(actual, actual, x2);
        k1_2.f(actual, actual, uTimesX);
        k1_2.f(actual, actual, x2);
        for (int limb = 0; limb < 10; ++limb) {
            expected[limb] = actual[limb] * 4L;
        }
        k1_2.h(expected);
        k1_2.f(actual, uTimesX, z2);
        k1_2.k(actual, actual, z2);
        k1_2.f(sumTimesX2, uPlusX, x2);
        k1_2.l(actual, actual, sumTimesX2);
        k1_2.j(actual, actual);
        if (!MessageDigest.isEqual(k1_2.n(expected), k1_2.n(actual))) {
            throw new IllegalStateException("Arithmetic error in curve multiplication with the public key: " + HexEncoder.encode(peerPublicKey));
        }
        return k1_2.n(output);
    }

    public static void beginTrace(String name) {
        // android.os.Trace exists from API 18 (JELLY_BEAN_MR2). Because begin and end use the same check,
        // calls stay balanced on older devices.
        if (DeviceInfo.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection(name);
        }
    }

    /**
     * Throws IllegalArgumentException with error as its message when condition is false; the
     * message comes first here, unlike in requireNonNull.
     */
    public static void checkArgument(String error, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * The lower bound is tested first, so clamp(15, 0, 10) returns 10 and clamp(-3, 0, 10) returns
     * 0; if lower exceeds upper, any value below lower returns lower.
     */
    public static int clamp(int value, int lower, int upper) {
        return value < lower ? lower : (value > upper ? upper : value);
    }

    /**
     * Must follow a beginTrace on the same thread, because Android pairs trace sections per
     * thread.
     */
    public static void endTrace() {
        if (DeviceInfo.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection();
        }
    }

    public static byte[] generatePrivateKey() {
        byte[] key = r82.a(32);
        key[0] |= 7;
        key[31] &= 0x3F;
        key[31] |= 0x80;
        return key;
    }

    /**
     * Passes the base point, 32 bytes with 9 in byte 0 and zeros elsewhere, to x25519, so the
     * result is the public key for that scalar. The length check here fails before any work, with
     * the same message as x25519.
     */
    public static byte[] derivePublicKey(byte[] privateKey) throws InvalidKeyException {
        if (privateKey.length != 32) {
            throw new InvalidKeyException("Private key must have 32 bytes.");
        }
        byte[] basePoint = new byte[32];
        basePoint[0] = 9;
        return SupportUtils.x25519(privateKey, basePoint);
    }

    /**
     * True only when PurchaseLauncher is initialized, its static token is non-empty and tokenTime
     * is non-zero; the checks short-circuit in that order.
     */
    public static final boolean isReady(PurchaseLauncher launcher) {
        return PurchaseLauncher.isInitialized() && PurchaseLauncher.token.length() > 0 && PurchaseLauncher.tokenTime != 0L;
    }

    // Picks the first matching browser that uses custom tabs, else the first matching one.
    public static AuthorizationService createAuthorizationService(Application application, AppAuthConfiguration clientConfiguration) {
        // If no browser passes the matcher, selected stays null and is passed to
        // AuthorizationService as is. With SupportUtils as the matcher every browser passes, so
        // the first custom-tab browser wins, or else the first one listed.
        BrowserMatcher browserMatcher = clientConfiguration.a;
        BrowserDescriptor selected = null;
        for (BrowserDescriptor browser : (List<BrowserDescriptor>) BrowserLookup.getAllBrowsers(application)) {
            if (!browserMatcher.matches(browser)) {
                continue;
            }
            if (browser.useCustomTab) {
                selected = browser;
                break;
            }
            if (selected == null) {
                selected = browser;
            }
        }
        CustomTabManager customTabManager = new CustomTabManager(application);
        return new AuthorizationService(application, clientConfiguration, selected, customTabManager);
    }

    /**
     * The same reference, including both null, gives true; otherwise objectA must be non-null and
     * its equals decides, so (null, "x") and ("x", null) both give false.
     */
    public static boolean objectsEqual(Object objectA, Object objectB) {
        return objectA != objectB ? objectA != null && objectA.equals(objectB) : true;
    }

    /**
     * A null value throws NullPointerException and an empty one IllegalArgumentException, both
     * with name as the message; name comes first here but second in requireNonNull.
     */
    public static void requireNonEmpty(String name, String value) {
        if (value == null) {
            throw new NullPointerException(name);
        }
        SupportUtils.checkArgument(name, !TextUtils.isEmpty(value));
    }

    public static void requireNonNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }

    /**
     * Accepts every browser, so when this object is the matcher, createAuthorizationService
     * chooses only by custom-tab support and list order.
     */
    @Override
    public boolean matches(BrowserDescriptor descriptor) {
        return true;
    }

    /**
     * Casts target to pk0 and calls its d(); any other type throws ClassCastException.
     */
    @Override
    public void e(Object target) {
        ((pk0) target).d();
    }

    /**
     * Null passes; a non-null value must be non-empty and fails exactly as requireNonEmpty does.
     */
    public static void validateOptional(String name, String value) {
        if (value != null) {
            SupportUtils.requireNonEmpty(name, value);
        }
    }
}
