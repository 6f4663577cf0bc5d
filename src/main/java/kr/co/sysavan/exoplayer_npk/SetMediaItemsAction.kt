/*
 * Function object that ExoPlayerHelper.load runs to swap the player's playlist for a single item
 * and start preparing it.
 */
package kr.co.sysavan.exoplayer_npk

import com.google.android.exoplayer2.MediaItem

/**
 * @suppress
 */
internal class SetMediaItemsAction(private val helper: ExoPlayerHelper, private val mediaItem: MediaItem) : () -> Unit {
    /**
     * Replaces every item of the player with mediaItem alone, from its default position, and
     * finishes by calling player.prepare().
     */
    override fun invoke() {
        val player = helper.player
        val mediaItems = listOf(mediaItem)
        player.setMediaItems(mediaItems, true)

        // Without prepare the player stays idle and the new item is never loaded.
        helper.player.prepare()
    }
}
