package kr.co.sysavan.kidscoloringfun;

import hc.l_2;

import ic.k_2;

/**
 * Kotlin-style lambda wrapper that turns the boolean outcome of a show into a ShowResult for the
 * caller's callback.
 */
public final class ResultCallback extends k_2 implements l_2 {
    public final l_2<AdmobHelper.ShowResult, yb.k_2> $callback;
    public final AdmobHelper this$0;

    public ResultCallback(AdmobHelper admobHelper, ShowResultCallback showResultCallback) {
        super(1);
        this.this$0 = admobHelper;
        this.$callback = showResultCallback;
    }

    @Override
    public final Object b(Object obj) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        // The showing flag is cleared before the callback runs, so the callback already sees it
        // false. True maps to Success and false to FailEtc.
        this.this$0.showing = false;
        this.$callback.b(booleanValue ? AdmobHelper.ShowResult.Success : AdmobHelper.ShowResult.FailEtc);
        return yb.k_2.a;
    }
}
