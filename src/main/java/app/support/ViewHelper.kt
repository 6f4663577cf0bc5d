package app.support

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import kr.co.sysavan.sscore.ApplicationHolder

object ViewHelper {
    /**
     * Opens the URI with the app that handles it (a browser for web pages); false when none does.
     */
    @JvmStatic
    fun openUri(uri: Uri): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            ApplicationHolder.sharedApplication.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
