/*
 * Runs the content proxy against a local ContentServer under Robolectric and checks the
 * download-state callbacks it sends the game through NativeGame. Each test drives a download, then
 * awaitState settles the main looper and collects callbacks until the expected state for that URL
 * shows up. The tests wait on the last number of each callback: 4 after a cancel, 6 after a bad
 * checksum, 5 for a missing file, 2 when a download finishes and 3 for a file already complete.
 */
package kr.co.sysavan

import android.app.Activity
import game.ContentServer
import game.Device
import game.NativeGame
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SSGameContentProxyTest {
    private lateinit var base: String
    private val received = mutableListOf<String>()

    @Before
    fun start() {
        // The game gives http URLs; the proxy asks for them over https.
        base = ContentServer.start(0).replace("https://", "http://")
        Robolectric.buildActivity(Activity::class.java).setup()
        Device.networkUp()
        settle()
        // Drains callbacks left from setup so each test sees only its own.
        NativeGame.take()
    }

    @After
    fun stop() = ContentServer.stop()

    @Test
    fun downloadResumesChecksAndReportsToTheGame() {
        val url = "$base/slow/100000.bin"
        val md5 = ContentServer.md5(100000)
        assertTrue(SSGameContentProxy.download(url, md5, true))
        // The pause lets part of the file arrive before the cancel, so partial is neither 0 nor
        // the whole 100000 bytes.
        Thread.sleep(600)
        SSGameContentProxy.cancelDownload(url)
        val canceled = awaitState(url, 4)
        val partial = SSGameContentProxy.getDonwloadedSize(url)
        assertTrue(partial in 1..99999)
        assertEquals("onSSGameContentProxyDownloadState($url, 0, 100000, 1)", canceled.first())

        // Resumed from the bytes on disk, with a callback each tenth of the content at most.
        SSGameContentProxy.setHandlerCallbackFrequency(10)
        SSGameContentProxy.download(url, md5, true)
        val finished = awaitState(url, 2)
        assertEquals("bytes=$partial-", ContentServer.ranges.last())
        assertEquals("onSSGameContentProxyDownloadState($url, $partial, 100000, 1)", finished.first())
        assertEquals("onSSGameContentProxyDownloadState($url, 100000, 100000, 2)", finished.last())
        // At most one start, ten progress reports and one finish make 12.
        assertTrue(finished.size in 3..12)
        assertEquals(100000, SSGameContentProxy.getContentSize(url))
        assertTrue(SSGameContentProxy.getFilePathFromUrl(url).endsWith("/100000.bin"))

        SSGameContentProxy.download(url, md5, true)
        // A third download of the complete file sends one callback and nothing more.
        assertEquals(listOf("onSSGameContentProxyDownloadState($url, 1, 1, 3)"), NativeGame.take())
        assertTrue(SSGameContentProxy.deleteFile(url))
        assertEquals(0, SSGameContentProxy.getContentSize(url))
        // Put back so the tenth-step setting does not reach the other tests.
        SSGameContentProxy.setHandlerCallbackFrequency(100)
    }

    @Test
    fun badChecksumDeletesTheFileAndCancelAllStopsEveryDownload() {
        val url = "$base/files/5000.bin"
        SSGameContentProxy.download(url, "0123456789abcdef0123456789abcdef", true)
        assertEquals("onSSGameContentProxyDownloadState($url, 0, 5000, 6)", awaitState(url, 6).last())
        // Size 0 after the checksum failure shows the file was deleted.
        assertEquals(0, SSGameContentProxy.getDonwloadedSize(url))

        val first = "$base/slow/200000.bin"
        val second = "$base/slow/300000.bin"
        SSGameContentProxy.download(first, "", true)
        SSGameContentProxy.download(second, "", true)
        Thread.sleep(300)
        SSGameContentProxy.cancelAllDownloads()
        awaitState(first, 4)
        awaitState(second, 4)

        assertTrue(SSGameContentProxy.getFreeSpace() > 0)
        assertTrue(SSGameContentProxy.checkFreeSpace(1))
        // One byte fits, and Long.MAX_VALUE never does.
        assertFalse(SSGameContentProxy.checkFreeSpace(Long.MAX_VALUE))
    }

    @Test
    fun wholeFileAnswerToAResumeStartsOverAndAnErrorPageIsAnError() {
        val url = "$base/whole/5000.bin"
        // 300 bytes already on disk make the proxy ask to resume from byte 300, which this path
        // answers with the whole file.
        File(SSGameContentProxy.getFilePathFromUrl(url)).apply { parentFile!!.mkdirs() }.writeBytes(ContentServer.content(300))
        SSGameContentProxy.download(url, ContentServer.md5(5000), true)
        assertEquals("onSSGameContentProxyDownloadState($url, 5000, 5000, 2)", awaitState(url, 2).last())
        assertEquals("bytes=300-", ContentServer.ranges.last())

        val missing = "$base/files/missing.bin"
        SSGameContentProxy.download(missing, "", true)
        awaitState(missing, 5)
    }

    /** The game's callbacks for the URL up to the one with the state, waiting up to 10 s. */
    private fun awaitState(url: String, state: Int): List<String> {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            settle()
            received += NativeGame.take()
            val seen = received.filter { it.startsWith("onSSGameContentProxyDownloadState($url,") }
            // Matching callbacks are removed, so a later wait for the same URL starts fresh; other
            // URLs' callbacks stay.
            if (seen.any { it.endsWith(", $state)") }) return seen.also { received.removeAll(it) }
        }
        throw AssertionError("no state $state for $url: $received")
    }

    /**
     * Five short rounds of running the main looper and sleeping let background downloads post
     * their work.
     */
    private fun settle() = repeat(5) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}
