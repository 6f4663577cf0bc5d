/*
 * Opens an app listed in the more-apps view from its JSON info. It first tries a direct link built
 * from the info. If there is none, or it cannot be opened, it opens the store page for store_id
 * with a campaign source and medium. Input that is not JSON does nothing.
 */
package ui;

import android.net.Uri;

import app.support.ViewHelper;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import kr.co.sysavan.moreapps.AppInfoSchemeMapper;
import kr.co.sysavan.moreapps.CanOpenUriFilter;
import kr.co.sysavan.moreapps.MoreAppsView;
import kr.co.sysavan.moreapps.NonBlankFilter;
import kr.co.sysavan.moreapps.ParseUriMapper;
import kr.co.sysavan.sscore.ApplicationHolder;
import kr.co.sysavan.sscore.StoreLauncher;

import org.json.JSONObject;

public final class AppInfoRunnable implements Runnable {
    public final Object appInfo;
    public final MoreAppsView.JsBridge jsBridge;
    public final MoreAppsView moreAppsView;

    public void run() {
        JSONObject jsonObject = appInfo instanceof JSONObject ? (JSONObject) appInfo : null;
        if (jsonObject != null) {
            // Both flags map through AppInfoSchemeMapper, in order FALSE then TRUE. The first URL
            // that is non-blank, parses and passes the final filter is used.
            Sequence flags = SequencesKt.sequenceOf(Boolean.FALSE, Boolean.TRUE);
            AppInfoSchemeMapper urlMapper = new AppInfoSchemeMapper(jsBridge, jsonObject);
            // Sequences are lazy, so the TRUE mapping is built only when the FALSE one yields no
            // usable URI.
            Sequence urls = SequencesKt.map(flags, urlMapper);
            Sequence nonBlankUrls = SequencesKt.filter(urls, NonBlankFilter.INSTANCE);
            Sequence uris = SequencesKt.map(nonBlankUrls, ParseUriMapper.INSTANCE);
            Sequence openableUris = SequencesKt.filter(uris, CanOpenUriFilter.INSTANCE);
            Iterator iterator = openableUris.iterator();
            Uri uri = (Uri) (iterator.hasNext() ? iterator.next() : null);
            // Fall back to the store page only when the link could not be opened directly
            if (!(uri != null && ViewHelper.openUri(uri))) {
                // A blank store id skips the store launch and leaves pendingAppInfo unchanged.
                String storeID = jsBridge.readAppInfoValue("store_id", jsonObject);
                if (!StringsKt.isBlank(storeID)) {
                    StoreLauncher.Options options = new StoreLauncher.Options();
                    String packageName = ApplicationHolder.sharedApplication.getPackageName();
                    // Strips the package name down to a short app name, using 17 and 21, the
                    // prefix and suffix lengths. For example,
                    // com.example.apps.foo_android_googlemarket becomes foo, giving the source
                    // app_foo.
                    if (StringsKt.startsWith(packageName, "com.example.apps.", false)) {
                        packageName = packageName.substring(17);
                    }
                    if (packageName.endsWith("_android_googlemarket")) {
                        packageName = packageName.substring(0, packageName.length() - 21);
                    }
                    options.setSource("app_".concat(packageName));
                    options.setMedium("moreapps");
                    // The JSON is kept on the view only when the store launch succeeds; on failure
                    // the field is cleared to null.
                    moreAppsView.pendingAppInfo = StoreLauncher.open(moreAppsView.appConfig, storeID, true, options) ? jsonObject : null;
                }
            }
        }
    }

    public AppInfoRunnable(Object appInfo, MoreAppsView.JsBridge jsBridge, MoreAppsView moreAppsView) {
        this.appInfo = appInfo;
        this.jsBridge = jsBridge;
        this.moreAppsView = moreAppsView;
    }
}
