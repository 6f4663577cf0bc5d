/*
 * Builds the store page URI for the given store and starts it from the current activity, or from
 * the application if none is tracked.
 */
package kr.co.sysavan.sscore

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens an app's page in the store the app is published in, with the referrer of [Options].
 */
object StoreLauncher {
    class Options {
        var source: String = ""
        var medium: String = ""

        /** The URI with utm_source and utm_medium added. */
        fun uriAddedReferrer(uri: Uri): Uri = uri.buildUpon()
            .appendQueryParameter("utm_source", source)
            .appendQueryParameter("utm_medium", medium)
            .build()
    }

    /** False when no app handles the store's page. */
    @JvmStatic
    fun open(store: StoreInfo, storeId: String, newTask: Boolean, options: Options): Boolean {
        val uri = when (store) {
            StoreInfo.GOOGLE -> Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", storeId)
                .appendQueryParameter("referrer", "utm_source=${options.source}&utm_medium=${options.medium}")
                .build()
            StoreInfo.AMAZON -> Uri.parse("amzn://apps/android").buildUpon().appendQueryParameter("p", storeId).build()
        }
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            (ActivityTracker.currentActivity ?: ApplicationHolder.sharedApplication).startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
