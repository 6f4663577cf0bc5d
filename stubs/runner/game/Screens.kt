// Part of the test harness: what Android does for screens that nothing in the game opens. From a
// script: `call game.Screens.open <activity class>` starts it and prints the texts it shows;
// `call game.Screens.board <url>` shows the board dialog; `call game.Screens.boardCommand <name>
// [true|false]` runs a command of the board page's "ssboard" JavaScript object and
// `call game.Screens.back` presses Back on it;
// `call game.Screens.font <file>` loads a font through FontLoader. On the opened screen:
// `call game.Screens.texts` prints its texts again, `call game.Screens.tap <id name or text>`
// taps a view, `call game.Screens.dialogOk` presses the latest dialog's positive button.
// `call game.Screens.productServer` starts a product API on 127.0.0.1 with one product on each
// membership page (the app's "app.full", the TV page's "tv.monthly") and points the app at it.
package game

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import kr.co.sysavan.sscore.ApplicationHolder
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.shadows.ShadowDialog
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.fonts.FontLoader
import kr.co.sysavan.ssboard.SSBoardDialog
import kr.co.sysavan.ssboard.SSBoardRequestConfig
import kr.co.sysavan.ssboard.SSBoardWebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object Screens {
    private var activity: Activity? = null
    private var board: SSBoardDialog? = null

    @JvmStatic
    fun open(className: String): String {
        val a = Robolectric.buildActivity(Class.forName(className).asSubclass(Activity::class.java)).setup().get()
        activity = a
        return texts(a.window.decorView).joinToString(" | ")
    }

    @JvmStatic
    fun board(url: String): String {
        val a = activity ?: Robolectric.buildActivity(Activity::class.java).setup().get().also { activity = it }
        val config = SSBoardRequestConfig().setUrl(url).setBoardsetUid("set").setBoardUid("board")
            .setRegisterResultListener { println("  board closed") }
        board = SSBoardDialog(a, config).apply { show() }
        return shadowOf(board!!.findViewById<SSBoardWebView>(kr.co.sysavan.ssboard.R.id.board_webview)).lastLoadedUrl
    }

    @JvmStatic
    fun boardCommand(name: String) = boardCommand(name, null)

    @JvmStatic
    fun boardCommand(name: String, enable: String?) {
        val web = board!!.findViewById<SSBoardWebView>(kr.co.sysavan.ssboard.R.id.board_webview)
        val page = shadowOf(web).getJavascriptInterface("ssboard")
        val method = page.javaClass.methods.first { it.name == name }.apply { isAccessible = true }
        if (enable == null) method.invoke(page) else method.invoke(page, enable.toBoolean())
    }

    @JvmStatic
    fun back() = board!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @JvmStatic
    fun font(file: String) = FontLoader.loadTypeface(RuntimeEnvironment.getApplication(), file)

    @JvmStatic
    fun texts() = texts(activity!!.window.decorView).joinToString(" | ")

    @JvmStatic
    fun tap(name: String) {
        val root = activity!!.window.decorView
        val id = root.resources.getIdentifier(name, "id", root.context.packageName)
        val view = if (id != 0) root.findViewById(id) else find(root) { it is TextView && it.text.startsWith(name) }
        view!!.performClick()
    }

    @JvmStatic
    fun dialogOk() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @JvmStatic
    fun productServer() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                println("  server <- ${request.method} ${request.path}")
                val product = if (request.path!!.contains("/ptv")) "\"product_id\":\"tv.monthly\",\"title\":\"TV\",\"is_ptv_subs\":true"
                else "\"product_id\":\"app.full\",\"title\":\"Full version\",\"type\":\"inapp\""
                return MockResponse().setBody("{\"notices\":[\"Cancel any time.\"],\"products\":[{$product}]}")
            }
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        ApplicationHolder.metaData.putString("membership.server_url", server.url("/").toString())
    }

    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString().replace("\n", " / "))
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
