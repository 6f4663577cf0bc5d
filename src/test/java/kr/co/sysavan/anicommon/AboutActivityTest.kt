/*
 * Checks that an explicit intent resolves to AboutActivity, so the activity is declared, and that
 * its page shows the app name followed by the version.
 */
package kr.co.sysavan.anicommon

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Test
    fun aboutPageShowsNameAndVersion() {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, AboutActivity::class.java)
        assertEquals(AboutActivity::class.java.name, context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        // The text is read as the first child placed in the content view.
        val text = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        assertEquals("Kids Coloring Fun 34", text.text.toString())
    }
}
