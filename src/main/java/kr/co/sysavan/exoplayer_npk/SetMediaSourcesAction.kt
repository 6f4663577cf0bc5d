package kr.co.sysavan.exoplayer_npk

import com.google.android.exoplayer2.MediaItem

/**
 * @suppress
 */
internal class SetMediaSourcesAction(private val helper: ExoPlayerHelper, private val mediaSource: MediaItem) : () -> Unit {
    /**
     * Replaces every item of the player with mediaSource alone, from its default position, and
     * finishes by calling player.prepare().
     */
    override fun invoke() {
        val player = helper.player
        val mediaSources = listOf(mediaSource)
        player.setMediaItems(mediaSources, true)

        helper.player.prepare()
    }
}
