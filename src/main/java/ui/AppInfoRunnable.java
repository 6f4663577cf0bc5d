package ui;

import android.net.Uri;

import app.support.ViewHelper;

import internal.Checks;

import kr.co.sysavan.moreapps.AppUrlMapper;
import kr.co.sysavan.moreapps.MoreAppsView;
import kr.co.sysavan.moreapps.NonBlankFilter;
import kr.co.sysavan.moreapps.ParseUriMapper;
import kr.co.sysavan.moreapps.UriStringMapper;
import kr.co.sysavan.sscore.ApplicationHolder;
import kr.co.sysavan.sscore.StoreLauncher;

import org.json.JSONObject;

import sequences.FilteredSequence;
import sequences.MappedSequence;
import sequences.Sequence;
import sequences.Sequences;

import text.Strings;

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
        Checks.checkNotNullParameter(appInfo, "$appInfo");
        MoreAppsView.JsBridge jsBridge = this.owner;
        Checks.checkNotNullParameter(jsBridge, "this$0");
        MoreAppsView moreAppsView = this.moreAppsView;
        Checks.checkNotNullParameter(moreAppsView, "this$1");
        // Anything other than a JSONObject is ignored.
        JSONObject jsonObject = appInfo instanceof JSONObject ? (JSONObject) appInfo : null;
        if (jsonObject != null) {
            // Both flags map through AppUrlMapper, in order FALSE then TRUE. The first URL that is
            // non-blank, parses and passes the final filter is used.
            Sequence flags = Sequences.sequenceOf(new Boolean[]{Boolean.FALSE, Boolean.TRUE});
            AppUrlMapper urlMapper = new AppUrlMapper(jsBridge, jsonObject);
            MappedSequence urls = new MappedSequence<>(flags, urlMapper);
            FilteredSequence nonBlankUrls = new FilteredSequence<>(urls, NonBlankFilter.INSTANCE);
            MappedSequence uris = new MappedSequence<>(nonBlankUrls, ParseUriMapper.INSTANCE);
            FilteredSequence storeIDSequence = new FilteredSequence<>(uris, UriStringMapper.INSTANCE);
            FilteredSequence.FilterIterator iterator = new FilteredSequence.FilterIterator(storeIDSequence);
            Uri uri = (Uri) (iterator.hasNext() ? iterator.next() : null);
            // Fall back to the store page only when the link could not be opened directly
            if (!(uri != null && ViewHelper.openApp(uri)) && !(uri != null && ViewHelper.openUrl(uri, null, false, 7))) {
                JSONObject appInfoJson = (JSONObject) appInfo;
                String storeID = jsBridge.readAppInfoValue("store_id", appInfoJson);
                // A blank or missing store_id means nothing is opened.
                if (!Strings.isBlank(storeID)) {
                    StoreLauncher.Options options = new StoreLauncher.Options();
                    String packageName = ApplicationHolder.getApplication().getPackageName();
                    Checks.checkNotNullExpressionValue(packageName, "pkgName");
                    // Strips the 17-character prefix "com.example.apps.". For example,
                    // "com.example.apps.foo_android_googlemarket" gives
                    // "foo_android_googlemarket".
                    if (Strings.startsWith(packageName, "com.example.apps.")) {
                        packageName = packageName.substring(17);
                        Checks.checkNotNullExpressionValue(packageName, "this as java.lang.String).substring(startIndex)");
                    }
                    // Drops the 21-character suffix "_android_googlemarket", leaving "foo" and so
                    // the source "app_foo".
                    if (packageName.endsWith("_android_googlemarket")) {
                        packageName = packageName.substring(0, packageName.length() - 21);
                        Checks.checkNotNullExpressionValue(packageName, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    }
                    String source = "app_".concat(packageName);
                    Checks.checkNotNullParameter(source, "<set-?>");
                    options.source = source;
                    options.medium = "moreapps";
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
