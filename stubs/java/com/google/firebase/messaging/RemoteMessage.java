// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging, not served here):
// a pushed message read from its bundle as FCM delivers it ("google.message_id", the notification
// payload under "gcm.n.*", every other key as data).
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Real getData also drops "from", "message_type" and "collapse_key".
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && bundle.get(key) instanceof String) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            // Any gcm.n. key makes a notification here; the real class needs gcm.n.e set to "1".
            if (key.startsWith("gcm.n.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }

        public Uri getLink() {
            String link = bundle.getString("gcm.n.link");
            return link == null ? null : Uri.parse(link);
        }
    }
}
