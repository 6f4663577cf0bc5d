/*
 * Wraps one ExoPlayer bound to a StyledPlayerView and turns its events into optional callbacks.
 * The constructor wires the listeners and the view, then posts onHelperReady to the main scope.
 * load swaps the item through SetMediaItemsAction and suspends in a per-call listener until a
 * frame is drawn, then fires onFirstFrame; a newer load cancels an older wait. Each media source
 * reads through its own NpkOrDefaultDataSource, and release cancels all pending work before the
 * player goes.
 */
package kr.co.sysavan.exoplayer_npk

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kr.co.sysavan.sscore.SSLogger

/**
 * Holds one ExoPlayer shown in playerView and passes its events to the callbacks.
 *
 * npk: URIs (the path is the package file, the "entity" query the name inside it) are read through
 * NpkDataSource, every other URI (http(s), file:///android_asset/...) through DefaultDataSource.
 * scope runs on the main thread and is cancelled by release().
 */
class ExoPlayerHelper(context: Context, val playerView: StyledPlayerView) {

    private val logger = SSLogger.getLogger(ExoPlayerLoggerConfig)

    val scope = MainScope()

    /**
     * The factory lambda runs for each data source the player asks for, so no open state is shared
     * between loads.
     */
    val player: ExoPlayer = ExoPlayer.Builder(context)
        .setMediaSourceFactory(DefaultMediaSourceFactory { NpkOrDefaultDataSource(context) })
        .build()

    var onHelperReady: ((ExoPlayerHelper) -> Unit)? = null
    var onFirstFrame: ((ExoPlayerHelper) -> Unit)? = null
    var onPlayingChanged: ((ExoPlayerHelper, Boolean) -> Unit)? = null
    var onPlayerError: ((ExoPlayerHelper, PlaybackException) -> Unit)? = null

    /**
     * Only the newest load is kept, so cancelling it stops that load's wait and its onFirstFrame.
     */
    private var loadJob: Job? = null

    // rendered becomes true once the first frame is drawn.
    inner class WaitRenderedCheckListener : Player.Listener {
        var rendered = false

        override fun onRenderedFirstFrame() {
            rendered = true
        }
    }

    init {
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                onPlayingChanged?.invoke(this@ExoPlayerHelper, isPlaying)
            }

            override fun onPlayerError(error: PlaybackException) {
                onPlayerError?.invoke(this@ExoPlayerHelper, error)
            }
        })
        playerView.player = player

        // The callbacks are set after the constructor returns, so this runs on the next main loop.
        scope.launch {
            onHelperReady?.invoke(this@ExoPlayerHelper)
        }
    }

    // Opens the movie and prepares it up to its first frame; PlayCommand starts it.
    fun load(uri: Uri) {
        logger.debug("load: $uri")
        loadJob?.cancel()
        loadJob = scope.launch {
            val listener = WaitRenderedCheckListener()
            // Added before the item is set and prepared, so the new item's first-frame event
            // cannot fire before the listener exists.
            player.addListener(listener)
            SetMediaItemsAction(this@ExoPlayerHelper, MediaItem.fromUri(uri))()
            // finally runs whether the wait returns or throws, including cancellation by a later
            // load or release, so replaced listeners never pile up on the player.
            try {
                listener.waitUntilRendered()
            } finally {
                player.removeListener(listener)
            }
            // Reached only when the wait ends normally; a cancelled load never reports a first
            // frame.
            onFirstFrame?.invoke(this@ExoPlayerHelper)
        }
    }

    fun release() {
        // Cancelled first, so pending coroutines stop and later load calls start nothing on this
        // scope.
        scope.cancel()
        playerView.player = null
        ReleasePlayerAction(this)()
    }

    // Sends the npk scheme to NpkDataSource and every other scheme to DefaultDataSource.
    private class NpkOrDefaultDataSource(private val context: Context) : DataSource {
        private val transferListeners = mutableListOf<TransferListener>()
        private var dataSource: DataSource? = null

        override fun addTransferListener(transferListener: TransferListener) {
            transferListeners += transferListener
        }

        override fun open(dataSpec: DataSpec): Long {
            // Chosen per open, so one instance can read an npk entity and later an ordinary URI;
            // false is DefaultDataSource's allowCrossProtocolRedirects flag.
            val source = if (dataSpec.uri.scheme == "npk") NpkDataSource() else DefaultDataSource(context, false)
            transferListeners.forEach { source.addTransferListener(it) }
            dataSource = source
            return source.open(dataSpec)
        }

        /**
         * Valid only between open and close; outside them dataSource is null and the !! throws.
         */
        override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
            dataSource!!.read(buffer, offset, length)

        override fun getUri(): Uri? = dataSource?.uri

        override fun close() {
            dataSource?.close()
            dataSource = null
        }
    }
}
