/*
 * Builds the URL scheme string for one app entry from its JSON, as the mapping function
 * checkAppInstalled runs over FALSE and TRUE. TRUE asks for the api variant of the scheme.
 */
package kr.co.sysavan.moreapps;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class AppInfoSchemeMapper extends Lambda implements Function1 {
    public final JSONObject appInfo;
    public final MoreAppsView.JsBridge jsBridge;

    public AppInfoSchemeMapper(MoreAppsView.JsBridge jsBridge, JSONObject appInfo) {
        super(1);
        this.jsBridge = jsBridge;
        this.appInfo = appInfo;
    }

    @Override
    public final Object invoke(Object apiFlag) {
        boolean api = ((Boolean) apiFlag).booleanValue();
        String scheme = this.jsBridge.readAppInfoValue("url_scheme", this.appInfo);
        // A missing or whitespace-only value becomes "", which checkAppInstalled skips.
        if (StringsKt.isBlank(scheme)) {
            scheme = "";
        } else if (scheme.contains("://")) {
            if (scheme.endsWith("://") && api) {
                scheme = scheme.concat("api");
            }
        } else if (api) {
            scheme = scheme.concat("://api");
        } else {
            scheme = scheme.concat("://");
        }
        return scheme;
    }
}
