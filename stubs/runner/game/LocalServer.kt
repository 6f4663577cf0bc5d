// Part of the test harness: the push server and the log server, on http://127.0.0.1:8780 as the
// manifest's "evvivel.url" and "ssweblog.host" name them. It answers every request with 200 and
// records and prints it, e.g. `server <- POST /q.php data=...`. Also the failure of the server,
// when a test asks for one (`failNext`). From a script: `call game.LocalServer.start`.
package game

import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.shadows.ShadowLooper

object LocalServer {
    private var server: MockWebServer? = null
    @Volatile
    private var failures = 0

    @JvmStatic
    fun start() {
        stop()
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    println("server <- ${request.method} ${request.path} ${URLDecoder.decode(request.body.clone().readUtf8(), "UTF-8")}")
                    return if (failures > 0) MockResponse().setResponseCode(500).also { failures-- }
                    else MockResponse().setBody("{}")
                }
            }
            start(InetAddress.getByName("127.0.0.1"), 8780)
        }
    }

    @JvmStatic
    fun stop() {
        server?.shutdown()
        server = null
        failures = 0
    }

    /** The next [count] requests are answered with 500. */
    fun failNext(count: Int) {
        failures = count
    }

    /**
     * The body (URL-decoded) of the next request to [path], skipping requests to other paths, or
     * null when none comes within 10 seconds. The main looper runs meanwhile.
     */
    fun take(path: String): String? {
        repeat(100) {
            ShadowLooper.idleMainLooper()
            val request = server!!.takeRequest(100, TimeUnit.MILLISECONDS) ?: return@repeat
            if (request.path == path) return URLDecoder.decode(request.body.readUtf8(), "UTF-8")
        }
        return null
    }
}
