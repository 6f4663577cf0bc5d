package kr.co.sysavan.moreapps;

import hc.l_2;

import ic.k_2;

import oc.h_2;

import org.json.JSONObject;

public final class AppInfoSchemeMapper extends k_2 implements l_2 {
    public final JSONObject appInfo;
    public final MoreAppsView.JsBridge jsBridge;

    public AppInfoSchemeMapper(MoreAppsView.JsBridge jsBridge, JSONObject jSONObject) {
        super(1);
        this.jsBridge = jsBridge;
        this.appInfo = jSONObject;
    }

    @Override
    public final Object b(Object obj) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        String readAppInfoValue = this.jsBridge.readAppInfoValue("url_scheme", this.appInfo);
        if (h_2.A(readAppInfoValue)) {
            readAppInfoValue = "";
        } else if (oc.k_2.E(readAppInfoValue, "://")) {
            if (readAppInfoValue.endsWith("://") && booleanValue) {
                readAppInfoValue = readAppInfoValue.concat("api");
            }
        } else if (booleanValue) {
            readAppInfoValue = readAppInfoValue.concat("://api");
        } else {
            readAppInfoValue = readAppInfoValue.concat("://");
        }
        return readAppInfoValue;
    }
}
