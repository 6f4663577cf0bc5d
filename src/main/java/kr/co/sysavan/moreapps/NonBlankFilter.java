package kr.co.sysavan.moreapps;

import hc.l_2;

import ic.j_2;
import ic.k_2;

import oc.h_2;

public final class NonBlankFilter extends k_2 implements l_2 {
    public static final NonBlankFilter INSTANCE = new NonBlankFilter();

    public NonBlankFilter() {
        super(1);
    }

    /**
     * Negates h_2.A, the same check checkAppInstalled uses to skip schemes.
     */
    @Override
    public final Object b(Object obj) {
        String str = (String) obj;
        j_2.f(str, "it");
        return Boolean.valueOf(!h_2.A(str));
    }
}
