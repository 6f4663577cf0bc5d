// The start command (see README): runs the program under Robolectric and plays the native game's
// part from a script, one line each: `call <Class>.<method> <args...>`, `message <key> <text>`,
// `intent <uri>`, `wait <ms>`. After each line it prints what the game received and what Android
// showed or started.
package game

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kr.co.sysavan.cocos2dx.common.HostClientProxy
import kr.co.sysavan.kidscoloringfun.GameActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GameStart {
    /**
     * Class names in a `call` line are tried with each prefix in turn, and the first that loads
     * wins. The empty prefix comes first, so a fully qualified name works as it is.
     * `HostClientProxy.x` fails with the first two prefixes and loads as
     * kr.co.sysavan.cocos2dx.common.HostClientProxy.
     */
    private val packages = listOf("", "kr.co.sysavan.", "kr.co.sysavan.cocos2dx.common.")
    private lateinit var controller: ActivityController<GameActivity>
    /**
     * Robolectric keeps returning the latest toast and dialog until new ones appear, so these
     * remember what was last printed and report prints each one once.
     */
    private var lastToast: Toast? = null
    private var lastDialog: Dialog? = null

    @Test
    fun run() {
        val script = File(System.getProperty("script") ?: error("give the script with -Dscript=FILE"))
        // The program's clock is the real one (Robolectric's starts near 1970).
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystemClock.currentTimeMillis()))
        controller = startGame()
        report()
        for (raw in script.readLines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // A line that throws, for example on a number that does not parse, is printed as an
            // error and the script goes on with the next line.
            runCatching { runLine(line) }.onFailure { println("  error: $it") }
            report()
        }
    }

    /** Starts the game's activity, the launcher's. */
    private fun startGame(): ActivityController<GameActivity> {
        println("start GameActivity")
        // setup() takes the activity through create, start, resume and visible, so its whole
        // startup has run before the first report.
        return Robolectric.buildActivity(GameActivity::class.java).setup()
    }

    private fun runLine(line: String) {
        // This splits only at the first run of spaces, so `rest` keeps its inner spaces. `message
        // score 10 points` gives the key `score` and the text `10 points`.
        val words = line.split(Regex("\\s+"), limit = 2)
        val rest = words.getOrElse(1) { "" }
        when (words[0]) {
            "call" -> call(rest.split(Regex("\\s+")).filter { it.isNotEmpty() })
            "message" -> {
                val parts = rest.split(Regex("\\s+"), limit = 2)
                // A message line with no text passes null as the text.
                HostClientProxy.onMessageFromClient(parts[0], parts.getOrNull(1))
                settle(0)
            }
            "intent" -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(rest))
                // This delivers the intent to the running activity as a new intent rather than
                // starting another activity.
                controller.newIntent(intent)
                settle(0)
            }
            "wait" -> settle(rest.toLong())
            else -> println("  unknown command: ${words[0]}")
        }
    }

    private fun call(words: List<String>) {
        val target = words[0]
        val className = target.substringBeforeLast('.')
        val methodName = target.substringAfterLast('.')
        val args = words.drop(1)
        val cls = packages.firstNotNullOfOrNull { runCatching { Class.forName(it + className) }.getOrNull() }
            ?: error("no class $className")
        // JNI reaches private static methods too.
        val method = (cls.methods + cls.declaredMethods).firstOrNull {
            it.name == methodName && it.parameterCount == args.size &&
                java.lang.reflect.Modifier.isStatic(it.modifiers)
        }?.apply { isAccessible = true } ?: error("no static $methodName with ${args.size} arguments in ${cls.name}")
        // Each word is converted to its parameter's type. Any type that convert does not list gets
        // the text itself, or null for the word `null`.
        val values = method.parameterTypes.zip(args).map { (type, text) -> convert(type, text) }
        val result = method.invoke(null, *values.toTypedArray())
        settle(0)
        if (method.returnType != Void.TYPE) println("  = $result")
    }

    private fun convert(type: Class<*>, text: String): Any? = when (type) {
        // Malformed numbers throw here, and the throw reaches the runCatching in run.
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> text.toInt()
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> text.toLong()
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> text.toDouble()
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> text.toFloat()
        // The result is true only for `true` in any letter case; every other word gives false.
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> text.toBoolean()
        else -> if (text == "null") null else text
    }

    /**
     * Runs the main looper and gives background threads the time asked for; Robolectric's clock
     * moves on with the time waited, so delayed and periodic work comes due.
     */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        // The loop runs at least once, so `wait 0` and the other commands still drain the looper.
        // Each pass sleeps 20 ms of real time for background threads, then moves Robolectric's
        // clock on 20 ms, so `wait 100` makes about five passes.
        do {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        } while (System.currentTimeMillis() < end)
    }

    private fun report() {
        NativeGame.take()
        val toast = ShadowToast.getLatestToast()
        if (toast != null && toast !== lastToast) {
            lastToast = toast
            println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog !== lastDialog) {
            lastDialog = dialog
            println("  dialog: ${dialog.javaClass.simpleName} ${shadowOf(dialog).title ?: ""}")
        }
        val application = shadowOf(RuntimeEnvironment.getApplication())
        // Started activities are drained until none are left, so each one is printed once, in the
        // order it was started.
        while (true) {
            val started = application.nextStartedActivity ?: break
            println("  started: $started")
        }
    }
}
