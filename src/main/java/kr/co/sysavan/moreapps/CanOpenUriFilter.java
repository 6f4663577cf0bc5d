/*
 * Stateless Kotlin one-argument predicate delegating to ViewHelper.canOpenUri; the single INSTANCE
 * can be shared freely.
 */
package kr.co.sysavan.moreapps;

import android.net.Uri;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import app.support.ViewHelper;

public final class CanOpenUriFilter extends Lambda implements Function1 {
    public static final CanOpenUriFilter INSTANCE = new CanOpenUriFilter();

    public CanOpenUriFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object uri) {
        // The raw argument is cast to Uri, so any other type throws ClassCastException.
        return ViewHelper.canOpenUri((Uri) uri);
    }
}
