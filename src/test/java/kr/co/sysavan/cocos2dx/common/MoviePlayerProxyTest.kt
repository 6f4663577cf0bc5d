/*
 * Tests MoviePlayerProxy, which puts an ExoPlayer StyledPlayerView into the engine's place holder
 * and reports to the game through native calls. These report prepare completion, playing info and
 * errors; the tests read playing info as the playing flag, the position and the duration in ms.
 * Every test starts the player in @Before and ends it in @After. Playback runs on the player's own
 * threads while Robolectric's main looper stays paused, so run() advances the looper clock in 10
 * ms steps with short real sleeps and gathers calls into received, where runUntil and playingInfo
 * pick them out.
 */
package kr.co.sysavan.cocos2dx.common

import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.sun.net.httpserver.HttpServer
import game.NativeGame
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import kr.co.sysavan.kidscoloringfun.GameActivity
import kr.co.sysavan.sscore.SSStatistics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MoviePlayerProxyTest {
    private lateinit var controller: ActivityController<GameActivity>
    private val activity get() = controller.get()
    private val received = mutableListOf<String>()
    /**
     * The test movie is read from the assets only once, then served over HTTP and packed into the
     * npk.
     */
    private val movie by lazy { RuntimeEnvironment.getApplication().assets.open("movie/movie.mp4").use { it.readBytes() } }

    @Before
    fun start() {
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        NativeGame.take()
        MoviePlayerProxy.startMoviePlayer()
        // Starting the player alone already answers prepare with (true, 0, 0), before any movie is
        // loaded.
        assertEquals("nativeNotifyOnPrepareComplete(true, 0, 0)", runUntil("nativeNotifyOnPrepareComplete"))
    }

    /**
     * Ends the player and the activity, and lets the process go to the background as it would,
     * until the statistics' session has stored its time: its DataStore edit runs on the main
     * looper, which the next test starts empty.
     */
    @After
    fun end() {
        MoviePlayerProxy.endMoviePlayer()
        // Lets endMoviePlayer's work run before the activity goes away.
        run(10)
        controller.pause().stop().destroy()
        // One second of looper time lets the process move to the background.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // With no session, sessionJob?.isCompleted is null, null == false is false, and the loop
        // ends.
        while (SSStatistics.sessionJob?.isCompleted == false) run(10)
    }

    /** Runs the main looper for the given time of the (fake) clock, giving the player's threads time too. */
    private fun run(millis: Long) {
        // One step per 10 ms, so 2500 ms is 250 steps, each sleeping 1 ms of real time.
        repeat((millis / 10).toInt()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(1)
            received += NativeGame.take()
        }
    }

    /** Runs until the game receives the named call (at most 30 s of the clock) and gives it. */
    private fun runUntil(name: String): String {
        // 3000 rounds of 10 ms give 30 s of the clock before failing.
        repeat(3000) {
            // The matched call is removed, so a later runUntil for the same name waits for a new
            // one.
            received.firstOrNull { it.startsWith("$name(") }?.let { received.remove(it); return it }
            run(10)
        }
        error("no $name in $received")
    }

    private fun playingInfo() = received.filter { it.startsWith("nativeNotifyOnPlayingInfo") }
        .map { call -> call.substringAfter('(').substringBefore(')').split(", ") }
        .also { received.clear() }

    /** The engine's place holder for native views: the first view in its frame. */
    private fun placeHolder(): ViewGroup {
        // The content view's first child is the engine's frame, and the frame's first child is the
        // place holder.
        val frame = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        return frame.getChildAt(0) as FrameLayout
    }

    private fun playerView() = placeHolder().getChildAt(0) as StyledPlayerView

    @Test
    fun startMoviePlayerPutsThePlayerViewInThePlaceHolder() {
        assertEquals(1, placeHolder().childCount)
        assertTrue(playerView().player != null)
    }

    @Test
    fun loadMovieFromAssets() {
        // A path with the "assets/" prefix loads, and so does one without it in later tests.
        MoviePlayerProxy.loadMovie("assets/movie/movie.mp4")
        // The third value, 5000, is the movie's length in ms.
        assertEquals("nativeNotifyOnPrepareComplete(false, 0, 5000)", runUntil("nativeNotifyOnPrepareComplete"))
    }

    @Test
    fun loadMovieFromUrl() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/movie.mp4") { exchange ->
            exchange.sendResponseHeaders(200, movie.size.toLong())
            exchange.responseBody.use { it.write(movie) }
        }
        server.start()
        try {
            MoviePlayerProxy.loadMovie("http://127.0.0.1:${server.address.port}/movie.mp4")
            assertEquals("nativeNotifyOnPrepareComplete(false, 0, 5000)", runUntil("nativeNotifyOnPrepareComplete"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun loadMovieNpkReadsTheEntityFromThePackage() {
        val npk = File(activity.cacheDir, "movies.npk")
        // Each entry is the name length as an int, the name bytes, the data length as a long, and
        // the data; the 700-byte cover comes first, so the reader must step past it to reach
        // intro.mp4.
        DataOutputStream(npk.outputStream()).use { out ->
            for ((name, bytes) in listOf("cover.png" to ByteArray(700) { 7 }, "intro.mp4" to movie)) {
                out.writeInt(name.length)
                out.write(name.toByteArray())
                out.writeLong(bytes.size.toLong())
                out.write(bytes)
            }
        }
        MoviePlayerProxy.loadMovieNPK(npk.path, "intro.mp4", "cover.png")
        assertEquals("nativeNotifyOnPrepareComplete(false, 0, 5000)", runUntil("nativeNotifyOnPrepareComplete"))

        // Asking for an entry the package does not hold gives an error.
        MoviePlayerProxy.loadMovieNPK(npk.path, "outro.mp4", "cover.png")
        runUntil("nativeNotifyOnMoviePlayerError")
    }

    @Test
    fun loadingAMissingMovieSendsAnError() {
        MoviePlayerProxy.loadMovie("missing.mp4")
        assertEquals("nativeNotifyOnMoviePlayerError()", runUntil("nativeNotifyOnMoviePlayerError"))
    }

    @Test
    fun playSendsPlayingInfoEachSecond() {
        MoviePlayerProxy.loadMovie("movie/movie.mp4")
        runUntil("nativeNotifyOnPrepareComplete")
        received.clear()
        MoviePlayerProxy.play()
        run(2500)
        val info = playingInfo()
        // 2.5 s at one report per second gives 3 or 4 reports, all playing and all with the 5000
        // duration.
        assertTrue(info.toString(), info.size in 3..4 && info.all { it[0] == "true" && it[2] == "5000" })
        assertTrue(info.toString(), info.last()[1].toInt() in 1500..3000)
    }

    @Test
    fun pauseStopsTheMovieAndTellsTheGameOnce() {
        MoviePlayerProxy.loadMovie("movie/movie.mp4")
        runUntil("nativeNotifyOnPrepareComplete")
        MoviePlayerProxy.play()
        run(1500)
        received.clear()
        MoviePlayerProxy.pause()
        run(2000)
        val info = playingInfo()
        // After 1.5 s of play, pausing gives exactly one report: not playing, at a position
        // between 1000 and 2000.
        assertEquals(info.toString(), 1, info.size)
        assertEquals("false", info[0][0])
        assertTrue(info.toString(), info[0][1].toInt() in 1000..2000)
    }

    @Test
    fun seekMovesThePlayingPosition() {
        MoviePlayerProxy.loadMovie("movie/movie.mp4")
        runUntil("nativeNotifyOnPrepareComplete")
        MoviePlayerProxy.play()
        run(500)
        received.clear()
        MoviePlayerProxy.seek(3000)
        run(1000)
        val info = playingInfo()
        // After seeking to 3000, no report shows an earlier position.
        assertTrue(info.toString(), info.isNotEmpty() && info.all { it[1].toInt() >= 3000 })
    }

    @Test
    fun setViewModeSetsTheResizeMode() {
        // The full-crop mode maps to ExoPlayer's RESIZE_MODE_ZOOM.
        MoviePlayerProxy.setViewMode(MoviePlayerProxy.VIEWMODE_SCALE_FULL_CROP)
        run(10)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView().resizeMode)
    }

    @Test
    fun endMoviePlayerRemovesThePlayer() {
        MoviePlayerProxy.loadMovie("movie/movie.mp4")
        runUntil("nativeNotifyOnPrepareComplete")
        MoviePlayerProxy.play()
        run(100)
        received.clear()
        MoviePlayerProxy.endMoviePlayer()
        run(2000)
        assertEquals(0, placeHolder().childCount)
        // Once the player has ended, the game receives no further calls.
        assertEquals(listOf<String>(), received)
    }
}
