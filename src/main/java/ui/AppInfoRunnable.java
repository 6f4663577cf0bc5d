package ui;

import android.net.Uri;

import app.support.ViewHelper;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import kr.co.sysavan.moreapps.AppInfoSchemeMapper;
import kr.co.sysavan.moreapps.MoreAppsView;
import kr.co.sysavan.moreapps.NonBlankFilter;
import kr.co.sysavan.moreapps.ParseUriMapper;
import kr.co.sysavan.moreapps.UriStringMapper;
import kr.co.sysavan.sscore.ApplicationHolder;
import kr.co.sysavan.sscore.StoreLauncher;

import org.json.JSONObject;

/**
 * Opens the app described by a JSON object from the JS bridge, trying its link first and its store
 * page second.
 */
public final class AppInfoRunnable implements Runnable {
    public final Object appInfo;
    public final MoreAppsView.JsBridge owner;
    public final MoreAppsView moreAppsView;

    public void run() {
        Object appInfo = this.appInfo;
        Intrinsics.checkNotNullParameter(appInfo, "$appInfo");
        MoreAppsView.JsBridge jsBridge = this.owner;
        Intrinsics.checkNotNullParameter(jsBridge, "this$0");
        MoreAppsView moreAppsView = this.moreAppsView;
        Intrinsics.checkNotNullParameter(moreAppsView, "this$1");
        // Anything other than a JSONObject is ignored.
        JSONObject jsonObject = appInfo instanceof JSONObject ? (JSONObject) appInfo : null;
        if (jsonObject != null) {
            // Both flags map through AppInfoSchemeMapper, in order FALSE then TRUE. The first URL
            // that is non-blank, parses and passes the final filter is used.
            Sequence flags = SequencesKt.sequenceOf(new Boolean[]{Boolean.FALSE, Boolean.TRUE});
            AppInfoSchemeMapper urlMapper = new AppInfoSchemeMapper(jsBridge, jsonObject);
            Sequence urls = SequencesKt.map(flags, urlMapper);
            Sequence nonBlankUrls = SequencesKt.filter(urls, NonBlankFilter.INSTANCE);
            Sequence uris = SequencesKt.map(nonBlankUrls, ParseUriMapper.INSTANCE);
            Sequence storeIDSequence = SequencesKt.filter(uris, UriStringMapper.INSTANCE);
            Iterator iterator = storeIDSequence.iterator();
            Uri uri = (Uri) (iterator.hasNext() ? iterator.next() : null);
            // Fall back to the store page only when the link could not be opened directly
            if (!(uri != null && ViewHelper.openUri(uri))) {
                JSONObject appInfoJson = (JSONObject) appInfo;
                String storeID = jsBridge.readAppInfoValue("store_id", appInfoJson);
                // A blank or missing store_id means nothing is opened.
                if (!StringsKt.isBlank(storeID)) {
                    StoreLauncher.Options options = new StoreLauncher.Options();
                    String packageName = ApplicationHolder.sharedApplication.getPackageName();
                    Intrinsics.checkNotNullExpressionValue(packageName, "pkgName");
                    // Strips the 17-character prefix "com.example.apps.". For example,
                    // "com.example.apps.foo_android_googlemarket" gives
                    // "foo_android_googlemarket".
                    if (StringsKt.startsWith(packageName, "com.example.apps.", false)) {
                        packageName = packageName.substring(17);
                        Intrinsics.checkNotNullExpressionValue(packageName, "this as java.lang.String).substring(startIndex)");
                    }
                    // Drops the 21-character suffix "_android_googlemarket", leaving "foo" and so
                    // the source "app_foo".
                    if (packageName.endsWith("_android_googlemarket")) {
                        packageName = packageName.substring(0, packageName.length() - 21);
                        Intrinsics.checkNotNullExpressionValue(packageName, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    }
                    String source = "app_".concat(packageName);
                                        options.setSource(source);
                    options.setMedium("moreapps");
                    // The app info is kept as pending only when the store launch succeeds, and
                    // cleared otherwise.
                    moreAppsView.pendingAppInfo = StoreLauncher.open(moreAppsView.appConfig, storeID, true, options) ? appInfoJson : null;
                }
            }
        }
    }

    public AppInfoRunnable(Object appInfo, MoreAppsView.JsBridge owner, MoreAppsView moreAppsView) {
        this.appInfo = appInfo;
        this.owner = owner;
        this.moreAppsView = moreAppsView;
    }
}
