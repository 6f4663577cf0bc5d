/*
 * A predicate function object that accepts a String only if it contains a non-whitespace
 * character, rejecting "" and "   ". The shared INSTANCE holds no state.
 */
package kr.co.sysavan.moreapps;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

public final class NonBlankFilter extends Lambda implements Function1 {
    public static final NonBlankFilter INSTANCE = new NonBlankFilter();

    public NonBlankFilter() {
        super(1);
    }

    /**
     * Negates StringsKt.isBlank, the same check checkAppInstalled uses to skip schemes.
     */
    @Override
    public final Object invoke(Object url) {
        return Boolean.valueOf(!StringsKt.isBlank((String) url));
    }
}
