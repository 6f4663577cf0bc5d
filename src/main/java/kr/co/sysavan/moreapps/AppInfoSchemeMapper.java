package kr.co.sysavan.moreapps;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class AppInfoSchemeMapper extends Lambda implements Function1 {
    public final JSONObject appInfo;
    public final MoreAppsView.JsBridge jsBridge;

    public AppInfoSchemeMapper(MoreAppsView.JsBridge jsBridge, JSONObject jSONObject) {
        super(1);
        this.jsBridge = jsBridge;
        this.appInfo = jSONObject;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        String readAppInfoValue = this.jsBridge.readAppInfoValue("url_scheme", this.appInfo);
        if (StringsKt.isBlank(readAppInfoValue)) {
            readAppInfoValue = "";
        } else if (StringsKt.contains(readAppInfoValue, "://", false)) {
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
