package kr.co.sysavan.moreapps

import android.content.Intent
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MoreAppsActivityTest {
    @Test
    fun showsTheMoreAppsViewAndItsCloseButtonFinishes() {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, MoreAppsActivity::class.java)
        assertEquals(MoreAppsActivity::class.java.name, context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(MoreAppsActivity::class.java, intent).setup().get()
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as MoreAppsView
        view.binding.closeButton.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
