package kr.co.sysavan.moreapps;

import android.net.Uri;

import hc.l_2;

import ic.j_2;
import ic.k_2;

public final class ParseUriMapper extends k_2 implements l_2 {
    public static final ParseUriMapper INSTANCE = new ParseUriMapper();

    public ParseUriMapper() {
        super(1);
    }

    @Override
    public final Object b(Object obj) {
        String str = (String) obj;
        j_2.f(str, "it");
        Uri parse = Uri.parse(str);
        j_2.e(parse, "parse(this)");
        return parse;
    }
}
