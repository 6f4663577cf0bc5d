package util

import android.content.Context
import android.content.Intent

/** The intent that starts this app as its launcher icon does. */
fun createLaunchIntent(context: Context): Intent =
    context.packageManager.getLaunchIntentForPackage(context.packageName)!!
