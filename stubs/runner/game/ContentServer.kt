// Part of the test harness: the content server that SSGameContentProxy downloads from, on
// https://127.0.0.1:<port> (its certificate is the one the test trust store holds, see pom.xml).
// It serves /files/<size>.bin (size bytes, byte i = i % 251) and /slow/<size>.bin (the same at
// 64 KB a second), from the offset that a "Range: bytes=N-" header asks for; /whole/<size>.bin
// ignores that header and sends the whole file, and a name that is no size gets a 404 error page.
// From a script: `call game.ContentServer.start 18443`, `call game.ContentServer.md5 300000`.
package game

import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object ContentServer {
    private var server: MockWebServer? = null

    /** The Range header of each request, oldest first (null when there was none). */
    val ranges: MutableList<String?> = java.util.Collections.synchronizedList(mutableListOf())

    /** Starts the server (port 0: any free port) and returns its base URL. */
    @JvmStatic
    fun start(port: Int): String {
        stop()
        val keyStore = KeyStore.getInstance("PKCS12")
        ContentServer::class.java.getResourceAsStream("/https/server.p12")!!.use { keyStore.load(it, PASSWORD) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, PASSWORD) }.keyManagers
        val context = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        val started = MockWebServer()
        started.useHttps(context.socketFactory, false)
        started.dispatcher = ContentDispatcher
        started.start(java.net.InetAddress.getByName("127.0.0.1"), port)
        server = started
        return "https://127.0.0.1:${started.port}"
    }

    @JvmStatic
    fun stop() {
        server?.shutdown()
        server = null
        ranges.clear()
    }

    fun content(size: Int) = ByteArray(size) { (it % 251).toByte() }

    @JvmStatic
    fun md5(size: Int): String =
        MessageDigest.getInstance("MD5").digest(content(size)).joinToString("") { "%02x".format(it) }

    private val PASSWORD = "localtest".toCharArray()

    private object ContentDispatcher : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val path = request.requestUrl!!.encodedPath
            val size = path.substringAfterLast('/').removeSuffix(".bin").toIntOrNull()
                ?: return MockResponse().setResponseCode(404).setBody("Not Found")
            val range = request.getHeader("Range")
            ranges += range
            val partial = range != null && !path.startsWith("/whole/")
            // Only the open form bytes=N- is read: bytes=N-M fails to parse, bytes=-N gives a
            // negative offset, and an offset past the end gets no 416 answer as an HTTP server's
            // would.
            val from = if (partial) range!!.removePrefix("bytes=").removeSuffix("-").toInt() else 0
            val body = Buffer().write(content(size), from, size - from)
            val response = MockResponse().setBody(body)
            if (partial) {
                response.setResponseCode(206).setHeader("Content-Range", "bytes $from-${size - 1}/$size")
            }
            if (path.startsWith("/slow/")) response.throttleBody(16 * 1024, 250, TimeUnit.MILLISECONDS)
            return response
        }
    }
}
