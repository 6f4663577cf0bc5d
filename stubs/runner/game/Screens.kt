// Part of the test harness: what Android does for screens that nothing in the game opens. From a
// script: `call game.Screens.open <activity class>` starts it and prints the texts it shows;
// `call game.Screens.board <url>` shows the board dialog; `call game.Screens.boardCommand <name>
// [true|false]` runs a command of the board page's "ssboard" JavaScript object and
// `call game.Screens.back` presses Back on it;
// `call game.Screens.font <file>` loads a font through FontLoader.
package game

import android.app.Activity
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

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
