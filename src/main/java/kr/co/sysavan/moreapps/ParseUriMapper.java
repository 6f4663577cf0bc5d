/*
 * A function object that turns a String into an android.net.Uri with Uri.parse. The shared
 * INSTANCE holds no state.
 */
package kr.co.sysavan.moreapps;

import android.net.Uri;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class ParseUriMapper extends Lambda implements Function1 {
    public static final ParseUriMapper INSTANCE = new ParseUriMapper();

    public ParseUriMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object url) {
        return Uri.parse((String) url);
    }
}
