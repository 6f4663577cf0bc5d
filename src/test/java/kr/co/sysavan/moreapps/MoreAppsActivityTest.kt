/*
 * Opens MoreAppsActivity and checks how its MoreAppsView handles web errors and closing. The test
 * first confirms that the manifest resolves an explicit intent to the activity. It then feeds the
 * WebView client two errors built by pageRequest() and error(). An error for a sub-resource must
 * leave the loaded page in place and keep the error layout hidden, while an error for the main
 * frame replaces the page with a blank one and shows the error layout. Clicking the close button
 * finishes the activity.
 */
package kr.co.sysavan.moreapps

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

        // An image of the page that fails to load leaves the page; the page's own failure shows the error layout.
        val webView = view.binding.webView
        val client = shadowOf(webView).webViewClient
        // Kept to prove that a sub-resource error loads nothing new.
        val loaded = shadowOf(webView).lastLoadedUrl
        client.onReceivedError(webView, pageRequest(false), error())
        assertEquals(loaded, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, view.binding.errorLayout.visibility)
        client.onReceivedError(webView, pageRequest(true), error())
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, view.binding.errorLayout.visibility)

        view.binding.closeButton.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    /**
     * A fake request whose only varying answer is whether it targets the main frame; the other
     * answers are fixed.
     */
    private fun pageRequest(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://example.com/a.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A host-lookup failure, used for both requests, so only the main-frame flag decides the
     * outcome.
     */
    private fun error() = object : WebResourceError() {
        override fun getErrorCode() = ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }
}
