/*
 * Collects board request settings in a string map and builds the board page URL from them. The
 * setters, putAll and the Uri and JSON loaders all go through the overridden put, which trims keys
 * and values. makeURL puts the url and the two uids in the path, adds a write suffix once
 * setForWriting has been called, and appends the other entries, plus OS and app version, as an
 * encoded query. The result listener is kept for the dialog, which calls onClose on it when it is
 * dismissed.
 */
package kr.co.sysavan.ssboard;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SSBoardRequestConfig extends HashMap<String, String> {
    public static final String DEFAULT_URL = "https://board.example/";
    public static final int BOARD_PROTOCOL_VER = 1;
    public static final String USER_AGENT = "SSBoard_aos";
    public static final String URL_KEY = "url";
    public static final String OS_KEY = "os";
    public static final String OS_VALUE = "android";
    public static final String OS_VER_KEY = "os_ver";
    public static final String APP_ID_KEY = "app_id";
    public static final String APP_VER_KEY = "app_ver";
    public static final String PLAYER_KEY = "player_key";
    public static final String BOARDSET_UID_KEY = "boardset_uid";
    public static final String BOARD_UID_KEY = "board_uid";
    public static final String BOARD_TITLE_KEY = "board_title";
    public static final String BOARD_IMAGE_URL_KEY = "board_image_url";
    public static final String USER_NAME_KEY = "name";
    public static final String USER_TITLE_KEY = "title";
    public static final String USER_PROFILE_IMAGE_URL_KEY = "image_url";
    public static final String OVERVIEWMODE_KEY = "overview";
    public static final String OVERWRITEUSERAGENT_KEY = "overwriteuseragent";
    /**
     * Computed once at class load from the device SDK level and sent as os_ver.
     */
    private static final String OS_VER_VALUE = String.valueOf(android.os.Build.VERSION.SDK_INT);

    /**
     * Only ever switched on; once it is set, every URL built from this config ends in the write
     * path.
     */
    private boolean mForWriting = false;
    SSBoardResultListener mResultListener = null;

    public SSBoardRequestConfig() {
        // This makes the url key present from the start unless it is later overwritten or removed.
        setUrl(DEFAULT_URL);
    }

    public boolean isForWriting() {
        return mForWriting;
    }

    private void assertContains(String key) {
        if (!containsKey(key))
            throw new IllegalStateException(key + " is not set");
    }

    String makeURL(Context context) {
        // Example: url "u", boardset "a", board "b" in writing mode give
        // "u/a/b/write?os=android&..."; String.format writes a missing uid as "null".
        return String.format("%s/%s/%s%s?%s",
                get(URL_KEY), get(BOARDSET_UID_KEY), get(BOARD_UID_KEY), isForWriting() ? "/write" : "", makeURLParameters(context));
    }

    String makeURLParameters(Context context) {
        // Works on a copy, so the os, os_ver and looked-up app_ver added here never land in this
        // config.
        final HashMap<String, String> map = new HashMap<>(this);
        // These overwrite any os or os_ver the caller stored.
        map.put(OS_KEY, OS_VALUE);
        map.put(OS_VER_KEY, OS_VER_VALUE);
        // A caller-set app_ver wins; otherwise the installed package's versionName is used, and a
        // lookup failure is logged and the key omitted.
        if (!map.containsKey(APP_VER_KEY)) {
            try {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                map.put(APP_VER_KEY, versionName);
            } catch (Exception e) {
                Log.e("ssboard", "", e);
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        // HashMap order is unspecified, so parameter order can vary; url, overview, both uids and
        // overwriteuseragent are left out, matched case-insensitively.
        for (Entry<String, String> entry : map.entrySet()) {
            if (URL_KEY.equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            if (OVERVIEWMODE_KEY.equalsIgnoreCase(entry.getKey())) {
                continue;
            } else if (BOARDSET_UID_KEY.equalsIgnoreCase(entry.getKey())) {
                continue;

            } else if (BOARD_UID_KEY.equalsIgnoreCase(entry.getKey())) {
                continue;
            } else if (OVERWRITEUSERAGENT_KEY.equalsIgnoreCase(entry.getKey())) {
                continue;
            }

            try {
                // Keys and values are UTF-8 form-encoded; an entry that throws while encoding,
                // such as one with a null value, is logged and dropped.
                stringBuilder.append("&").append(String.format("%s=%s", URLEncoder.encode(entry.getKey(), "utf-8"), URLEncoder.encode(entry.getValue(), "utf-8")));
            } catch (Exception e) {
                Log.e("ssboard", "", e);
            }
        }

        String urlParameters = stringBuilder.toString();
        // Each entry begins with '&', so only the leading one is removed; a map with nothing to
        // send yields an empty string.
        if (urlParameters.startsWith("&")) {
            urlParameters = urlParameters.substring(1);
        }

        return urlParameters;
    }

    public SSBoardRequestConfig setForWriting() {
        mForWriting = true;
        return this;
    }

    public SSBoardRequestConfig setAppId(String appId) {
        put(APP_ID_KEY, appId);
        return this;
    }

    public SSBoardRequestConfig setBoardsetUid(String boardsetUid) {
        put(BOARDSET_UID_KEY, boardsetUid);
        return this;
    }

    public SSBoardRequestConfig setBoardUid(String boardUid) {
        put(BOARD_UID_KEY, boardUid);
        return this;
    }

    public SSBoardRequestConfig setBoardTitle(String boardTitle) {
        put(BOARD_TITLE_KEY, boardTitle);
        return this;
    }

    public SSBoardRequestConfig setBoardImageUrl(String boardImageUrl) {
        put(BOARD_IMAGE_URL_KEY, boardImageUrl);
        return this;
    }

    public SSBoardRequestConfig setUserName(String userName) {
        put(USER_NAME_KEY, userName);
        return this;
    }

    public SSBoardRequestConfig setUserTitle(String userTitle) {
        put(USER_TITLE_KEY, userTitle);
        return this;
    }

    public SSBoardRequestConfig setUserProfileImageUrl(String userProfileImageUrl) {
        put(USER_PROFILE_IMAGE_URL_KEY, userProfileImageUrl);
        return this;
    }

    public SSBoardRequestConfig setUrl(String url) {
        put(URL_KEY, url);
        return this;
    }

    public SSBoardRequestConfig setAppVer(String appVer) {
        put(APP_VER_KEY, appVer);
        return this;
    }

    public SSBoardRequestConfig setPlayerKey(String playerKey) {
        put(PLAYER_KEY, playerKey);
        return this;
    }

    public SSBoardRequestConfig setRegisterResultListener(SSBoardResultListener listener) {
        mResultListener = listener;
        return this;
    }

    public String toJSONString() {
        // Serializes only the map entries; the write flag and the result listener are not
        // included.
        return new JSONObject(this).toString();
    }

    /**
     * Local parser for devices older than Honeycomb. It splits the encoded query on '&' and takes
     * each name up to its first '='; "a=1&b&c=3" yields a, b, c in first-seen order with
     * duplicates dropped. Opaque URIs and URIs without a query give an empty set.
     */
    private static Set<String> getQueryParameterNames(Uri uri) {
        Set<String> names = new LinkedHashSet<>();

        if (uri.isOpaque()) {
            return names;
        }

        String query = uri.getEncodedQuery();
        if (query == null) {
            return names;
        }

        Set<String> paramNames = new LinkedHashSet<>();

        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            try {
                // A name that fails to decode is logged and skipped.
                paramNames.add(URLDecoder.decode(name, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Move start past the '&' to the next parameter.
            start = end + 1;
        } while (start < query.length());

        names.addAll(paramNames);

        return names;
    }

    public void put(Uri uri) {
        if (uri == null) {
            return;
        }

        final Set<String> names;

        // Uri.getQueryParameterNames exists only from Honeycomb on, so older devices use the local
        // parser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            names = getQueryParameterNames(uri);
        } else {
            names = uri.getQueryParameterNames();
        }

        for (String name : names) {
            // getQueryParameter returns the first value, so only the first value of a repeated
            // name is stored.
            String value = uri.getQueryParameter(name);
            // A name for which getQueryParameter returns null is skipped rather than stored as
            // null.
            if (value != null)
                put(name, value);
        }
    }

    public void put(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Non-string JSON values are stored in string form; a value that optString gives as
            // null is skipped.
            String value = jsonObject.optString(key, null);
            if (value != null)
                put(key, value);
        }
    }

    @Override
    public String put(String key, String value) {
        // A null key throws NullPointerException here, while a null value is stored untrimmed.
        key = key.trim();
        value = (value != null) ? value.trim() : value;
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> map) {
        // Routed through put so that copied entries are trimmed the same way as values from the
        // setters.
        for (Map.Entry<? extends String, ? extends String> e : map.entrySet())
            put(e.getKey(), e.getValue());
    }
}
