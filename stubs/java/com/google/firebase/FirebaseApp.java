// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common, not served here):
// initializeApp answers the one app instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        // Context ignored; never answers null.
        return instance;
    }
}
