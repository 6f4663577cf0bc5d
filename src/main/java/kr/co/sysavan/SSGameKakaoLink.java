/*
 * Static bridge that shares the game's app link and story posts through the KakaoLink and
 * StoryLink classes, and reads back data carried by a received link. Callers register the host
 * Activity, then one meta entry per platform. openAppLink copies those entries, appends the
 * caller's key and value to each execute URL, and records the key in SSGameProperty, so a later
 * checkAppLaunchData can pull that parameter from a launch URL. The dialog variant posts a Message
 * to mHandler, which shows a confirm box whose OK button calls openAppLink.
 */
package kr.co.sysavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssgamelib.KakaoLink;
import kr.co.sysavan.ssgamelib.StoryLink;
import kr.co.sysavan.ssutils.SSUtils;

public class SSGameKakaoLink {
    public interface SSGameKakaoLinkQueueMessage extends CommonGLQueueMessage {
    }

    /**
     * Host activity used for context, package info and dialogs; every method that checks or opens
     * a link dereferences it, so setActivity has to run first.
     */
    static private Activity mAct = null;
    /**
     * Meta entries in the order added, each a Hashtable with keys os, devicetype, installurl and
     * executeurl; Hashtable refuses null values, so a null argument to addMetaData throws
     * NullPointerException.
     */
    static private ArrayList<Map<String,String>> mMetaInfoArray = new ArrayList<>();
    /**
     * Story share payload; imageurl holds a one-element String array while the other keys hold
     * plain strings.
     */
    static private Map<String,Object> mStoryUrlInfoAndroid = new Hashtable<>(1);
    static private String mAppLaunchData = "";
    /**
     * Property name under which getMetaDataWithAppData saves the last query key sent;
     * checkAppLaunchData reads it back.
     */
    static private final String LatestAppDataKey = "ssgamekakaolink_appdata";

    static public void setActivity(Activity act) {
        mAct = act;
    }

    static public void clearMetaDatas() {
        mMetaInfoArray.clear();
    }

    static public void addMetaData(String os, String devicetype, String installurl, String executeurl) {
        Map<String,String> info = new Hashtable<>(1);
        info.put("os", os);
        info.put("devicetype", devicetype);
        info.put("installurl", installurl);
        info.put("executeurl", executeurl);

        mMetaInfoArray.add(info);
    }

    static public void checkAppLaunchData(String url) {
        if (SSUtils.isEmptyString(url))
            return;

        Uri uri = Uri.parse(url);

        String appDataKey = SSGameProperty.getString(LatestAppDataKey, "");
        if (SSUtils.isEmptyString(appDataKey)) {
            mAppLaunchData = "";
            return;
        }

        mAppLaunchData = uri.getQueryParameter(appDataKey);
    }

    static public String getAppLaunchData() {
        return mAppLaunchData;
    }

    static public void clearAppLaunchData() {
        // Clearing the saved key as well means a later checkAppLaunchData yields empty data until
        // another link is sent.
        SSGameProperty.setString(LatestAppDataKey, "");
        mAppLaunchData = "";
    }

    static public boolean getIsInstalled() {
        KakaoLink link = KakaoLink.getLink(mAct.getApplicationContext());
        return link.isAvailableIntent();
    }

    static public void openAppLink(final String title, final String msg, final String appDataKey, final String appDataVal) {
        KakaoLink link = KakaoLink.getLink(mAct.getApplicationContext());
        // Returns without any result when the intent is unavailable; callers needing to know
        // should check getIsInstalled first.
        if (link.isAvailableIntent() == false)
            return;

        final String installUrl = "http://link.kakao.com";

        // The key is saved here, before the open is attempted, so it stays stored even if the
        // package lookup below fails.
        final ArrayList<Map<String,String>> addInfoArray = getMetaDataWithAppData(appDataKey, appDataVal);

        try {
            // Passes the app's own package name and versionName; if that lookup throws
            // NameNotFoundException, it is logged and no link is opened.
            link.openKakaoAppLink(mAct,
                    installUrl,
                    msg,
                    mAct.getPackageName(),
                    mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).versionName,
                    title,
                    "UTF-8",
                    addInfoArray);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    static private void openAppLinkWithMsgBoxInternal(final String fTitle, final String fMsg, final String fAppDataKey, final String fAppDataVal,
                                                      final String msgBoxTitle, final String msgBoxMsg, final String msgBoxOkBtn, final String msgBoxCancelBtn) {
        KakaoLink link = KakaoLink.getLink(mAct.getApplicationContext());
        // Checking before building the dialog means no prompt appears when the link cannot open;
        // openAppLink checks again when OK is pressed.
        if (link.isAvailableIntent() == false)
            return;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppLink(fTitle, fMsg, fAppDataKey, fAppDataVal);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(msgBoxTitle)
                .setMessage(msgBoxMsg)
                .setPositiveButton(msgBoxOkBtn, listener)
                .setNegativeButton(msgBoxCancelBtn, null)
                .show();
    }

    static public void openAppLinkWithMsgBox(final String title, final String msg, final String appDataKey, final String appDataVal,
                                             final String msgBoxTitle, final String msgBoxMsg, final String msgBoxOkBtn, final String msgBoxCancelBtn) {
        // Arguments travel in a Bundle under fixed keys that handleMessage reads back; what
        // carries the Msg ordinal, so both sides depend on the enum order.
        Message msgObj = new Message();
        msgObj.what = Msg.OpenAppLinkWithMsgBox.ordinal();
        Bundle msgBundle = new Bundle();
        msgBundle.putString("title", title);
        msgBundle.putString("msg", msg);
        msgBundle.putString("appDataKey", appDataKey);
        msgBundle.putString("appDataVal", appDataVal);
        msgBundle.putString("msgBoxTitle", msgBoxTitle);
        msgBundle.putString("msgBoxMsg", msgBoxMsg);
        msgBundle.putString("msgBoxOkBtn", msgBoxOkBtn);
        msgBundle.putString("msgBoxCancelBtn", msgBoxCancelBtn);
        msgObj.setData(msgBundle);
        // Posting to mHandler builds the dialog on the thread whose Looper the handler bound to
        // when this class was initialised, not on the caller's thread.
        mHandler.sendMessage(msgObj);
    }

    static private ArrayList<Map<String,String>> getMetaDataWithAppData(String appDataKey, String appDataVal) {
        // Saved before any early return, so an empty key also clears the stored key and a later
        // checkAppLaunchData yields empty launch data.
        SSGameProperty.setString(LatestAppDataKey, appDataKey);

        if (SSUtils.isEmptyString(appDataKey)) {
            // With an empty key or no entries, the shared list itself is returned without copying.
            return mMetaInfoArray;
        }
        if (mMetaInfoArray.isEmpty() == true) {
            return mMetaInfoArray;
        }

        ArrayList<Map<String,String>> infoArray = new ArrayList<>();
        for (final Map<String, String> it : mMetaInfoArray) {
            final Map<String,String> info = new Hashtable<>(1);
            info.put("os", it.get("os"));
            info.put("devicetype", it.get("devicetype"));
            info.put("installurl", it.get("installurl"));
            info.put("executeurl", Uri.parse(it.get("executeurl")).buildUpon().appendQueryParameter(appDataKey, appDataVal).build().toString());

            infoArray.add(info);
        }

        return infoArray;
    }

    static public boolean getIsStoryInstalled() {
        StoryLink link = StoryLink.getLink(mAct.getApplicationContext());
        return link.isAvailableIntent();
    }

    static public void setStoryUrlInfo(String urlInfoAndroid_title, String urlInfoAndroid_desc, String urlInfoAndroid_imageurl, String urlInfoAndroid_type) {
        // Clearing first makes each call replace the whole payload instead of merging with the
        // previous one.
        mStoryUrlInfoAndroid.clear();
        mStoryUrlInfoAndroid.put("title", urlInfoAndroid_title);
        mStoryUrlInfoAndroid.put("desc", urlInfoAndroid_desc);
        mStoryUrlInfoAndroid.put("imageurl", new String[]{urlInfoAndroid_imageurl});
        mStoryUrlInfoAndroid.put("type", urlInfoAndroid_type);
    }

    static public void openStoryLink(final String title, final String msg) {
        StoryLink link = StoryLink.getLink(mAct.getApplicationContext());
        if (link.isAvailableIntent() == false)
            return;

        try {
            link.openKakaoLink(mAct,
                    title,
                    mAct.getPackageName(),
                    mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).versionName,
                    msg,
                    "UTF-8",
                    mStoryUrlInfoAndroid);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }


    enum Msg {
        OpenAppLink,
        OpenAppLinkWithMsgBox,
    }
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage(msg);
            // msg.what indexes Msg values, matching the ordinal set by openAppLinkWithMsgBox; only
            // OpenAppLinkWithMsgBox has a branch, so other values do nothing.
            Msg msgVal = Msg.values()[msg.what];
            switch (msgVal) {
                case OpenAppLinkWithMsgBox:
                {
                    Bundle data = msg.getData();
                    openAppLinkWithMsgBoxInternal(data.getString("title"),
                                                  data.getString("msg"),
                                                  data.getString("appDataKey"),
                                                  data.getString("appDataVal"),
                                                  data.getString("msgBoxTitle"),
                                                  data.getString("msgBoxMsg"),
                                                  data.getString("msgBoxOkBtn"),
                                                  data.getString("msgBoxCancelBtn"));
                }
                break;

            }
        }
    };
}
