package kr.co.sysavan.moreapps;

import android.net.Uri;

import hc.l_2;

import ic.j_2;
import ic.k_2;

import app.support.ViewHelper;

public final class UriStringMapper extends k_2 implements l_2 {
    public static final UriStringMapper INSTANCE = new UriStringMapper();

    public UriStringMapper() {
        super(1);
    }

    @Override
    public final Object b(Object obj) {
        Uri uri = (Uri) obj;
        j_2.f(uri, "it");
        return ViewHelper.resolveUri(uri, "");
    }
}
