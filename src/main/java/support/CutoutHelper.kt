/*
 * Asks for cutout padding only in landscape with a left safe inset above zero; a cutout on the
 * right alone gives false.
 */
package support

import android.content.Context
import android.content.res.Configuration
import androidx.core.view.DisplayCutoutCompat

object CutoutHelper {
    /** In landscape, content is kept clear of a cutout on the left edge. */
    @JvmStatic
    fun shouldApplyCutoutPadding(cutout: DisplayCutoutCompat, context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && cutout.safeInsetLeft > 0
}
