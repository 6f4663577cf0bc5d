/*
 * Display helpers that read the shared application context: density, screen size, TV mode and a
 * URL scheme fix.
 */
package kr.co.sysavan.sscore

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager

object DisplayUtils {
    /**
     * Computed once, on first read, from the application's display metrics; later density changes
     * are not seen.
     */
    @JvmField
    val densityLazy: Lazy<Float> = lazy { ApplicationHolder.sharedApplication.resources.displayMetrics.density }

    val density: Float
        get() = densityLazy.value

    /**
     * Width and height in pixels: of the whole display when [real], else of the app's area.
     */
    @Suppress("DEPRECATION")
    fun getScreenSize(context: Context, real: Boolean): Pair<Int, Int> {
        // The real metrics cover the full display, system bars included; the resource metrics may
        // leave them out.
        val metrics = if (real) {
            DisplayMetrics().also {
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(it)
            }
        } else {
            context.resources.displayMetrics
        }
        return Pair(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * True only when the current UI mode type is television.
     */
    fun isTVMode(): Boolean {
        val uiModeManager = ApplicationHolder.sharedApplication.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /**
     * The URL with "http://" replaced by "https://"; any other URL as it is.
     */
    fun forceHttps(url: String): String =
        if (url.startsWith("http://")) "https://" + url.substring("http://".length) else url
}
