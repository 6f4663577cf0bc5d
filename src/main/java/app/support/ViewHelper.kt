/*
 * Opens or tests URIs through ACTION_VIEW intents started from the shared application, and sets up
 * views for links and size.
 */
package app.support

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.StringRes
import kr.co.sysavan.sscore.ApplicationHolder

object ViewHelper {
    /**
     * Opens the URI with the app that handles it (a browser for web pages); false when none does.
     */
    @JvmStatic
    fun openUri(uri: Uri): Boolean {
        // The new-task flag is required because the activity is started from the application
        // context, not from an activity.
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            ApplicationHolder.sharedApplication.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /** True when an installed app handles the URI. */
    @JvmStatic
    fun canOpenUri(uri: Uri): Boolean =
        Intent(Intent.ACTION_VIEW, uri).resolveActivity(ApplicationHolder.sharedApplication.packageManager) != null

    /** A click on the view opens the URL that the string resource holds. */
    @JvmStatic
    fun linkUrl(view: View, @StringRes url: Int) =
        view.setOnClickListener { openUri(Uri.parse(view.context.getString(url))) }

    /** Sets the view's width and height, in pixels. */
    @JvmStatic
    fun setSize(view: View, size: Int) {
        // The view must already have layout params; assigning them back makes the view request a
        // new layout.
        view.layoutParams = view.layoutParams.apply {
            width = size
            height = size
        }
    }
}
