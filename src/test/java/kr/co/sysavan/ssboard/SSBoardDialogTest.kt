/*
 * Shows an SSBoardDialog for writing on board b1 of board set set, checks the address it loads and
 * then drives the page's ssboard JavaScript interface directly. With the back button disabled
 * through that interface, a back key leaves the dialog open. The close command dismisses the
 * dialog and calls the register result listener exactly once.
 */
package kr.co.sysavan.ssboard

import android.app.Activity
import android.net.Uri
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SSBoardDialogTest {
    @Test
    fun boardPageClosesByItsCommandOnlyWhenBackIsDisabled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var closed = 0
        val config = SSBoardRequestConfig().setUrl("http://127.0.0.1:8/board").setBoardsetUid("set")
            .setBoardUid("b1").setForWriting().setAppId("app").setRegisterResultListener { closed++ }
        val dialog = SSBoardDialog(activity, config)
        dialog.show()

        val web = dialog.findViewById<SSBoardWebView>(R.id.board_webview)
        val url = Uri.parse(shadowOf(web).lastLoadedUrl)
        assertEquals("/board/set/b1/write", url.path)
        // Exactly these four query parameters are added to the board address.
        assertEquals(setOf("app_id", "os", "os_ver", "app_ver"), url.queryParameterNames)
        assertEquals("34", url.getQueryParameter("app_ver"))

        val page = shadowOf(web).getJavascriptInterface("ssboard")
        // Calls a method of the JavaScript interface by name through reflection, as the page
        // script would; it takes the first public method with that name.
        fun command(name: String, vararg args: Any) =
            page.javaClass.methods.first { it.name == name }.apply { isAccessible = true }.invoke(page, *args)
        command("enableBackButton", false)
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.isShowing)

        command("close")
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertEquals(1, closed)
    }
}
