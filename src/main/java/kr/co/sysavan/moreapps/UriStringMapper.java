package kr.co.sysavan.moreapps;

import android.net.Uri;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.support.ViewHelper;

public final class UriStringMapper extends Lambda implements Function1 {
    public static final UriStringMapper INSTANCE = new UriStringMapper();

    public UriStringMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        Uri uri = (Uri) obj;
        Intrinsics.checkNotNullParameter(uri, "it");
        return ViewHelper.canOpenUri(uri);
    }
}
