/*
 * Set on the back button, which arrives as v; the system bars' insets are split between it and
 * root.
 */
package app.membership.callback

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/** Keeps the back button below the status bar, and the page's root above the navigation bar. */
class InsetsListener(private val root: View) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Bottom padding stays 0 here because root takes the navigation bar's height.
        v.setPadding(bars.left, bars.top, bars.right, 0)
        root.setPadding(0, 0, 0, bars.bottom)
        // Returned unconsumed, so other views still receive the insets.
        return insets
    }
}
