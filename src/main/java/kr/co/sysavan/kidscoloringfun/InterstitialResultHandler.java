/*
 * Java function object standing in for a Kotlin (Boolean) -> Unit lambda, given to the
 * interstitial show so its yes/no outcome reaches the wrapped callback after admobHelper's showing
 * flag is cleared.
 */
package kr.co.sysavan.kidscoloringfun;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Kotlin-style lambda wrapper that turns the boolean outcome of a show into an InterstitialResult
 * for the caller's callback.
 */
public final class InterstitialResultHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final Function1<AdmobHelper.InterstitialResult, Unit> callback;
    public final AdmobHelper admobHelper;

    public InterstitialResultHandler(AdmobHelper admobHelper, Function1<AdmobHelper.InterstitialResult, Unit> showResultCallback) {
        // 1 is the arity Lambda reports, matching Function1.
        super(1);
        this.admobHelper = admobHelper;
        this.callback = showResultCallback;
    }

    @Override
    public final Unit invoke(Boolean shown) {
        // Unboxing a null Boolean throws NullPointerException, so the caller must pass true or
        // false.
        boolean isShown = shown.booleanValue();
        // The showing flag is cleared before the callback runs, so the callback already sees it
        // false. True maps to Success and false to FailEtc.
        this.admobHelper.setShowingInterstitial(false);
        this.callback.invoke(isShown ? AdmobHelper.InterstitialResult.Success : AdmobHelper.InterstitialResult.FailEtc);
        return Unit.INSTANCE;
    }
}
