package kr.co.sysavan.exoplayer_npk

import f6.o0_2

import q4.c1
import q4.g1_2
import q4.n1_2
import q4.p0_2
import q4.w1_2
import q4.x0_2

/**
 * @suppress
 */
internal class SetMediaSourcesAction(private val helper: ExoPlayerHelper, private val mediaSource: g1_2) : () -> Unit {
    /**
     * Clears every entry in player.o, adds only mediaSource, and finishes by calling player.c().
     */
    override fun invoke() {
        val player = helper.player
        val mediaSources = listOf(mediaSource)
        player.y0()
        val createdSources = mediaSources.map {
            player.q.a(it)
        }
        player.y0()
        player.h0()
        player.W()
        ++player.H
        if (!player.o.isEmpty()) {
            val size = player.o.size
            // Removes from the last index down, so the remaining indices never shift; M is then
            // updated with the removed count.
            for (i in size - 1 downTo 0) {
                player.o.removeAt(i)
            }
            player.M = player.M.c(size)
        }
        val mediaSourceHolders = arrayListOf<n1_2.c_2>()
        createdSources.forEachIndexed { index, mediaSource ->
            val mediaSourceHolder =
                n1_2.c_2(mediaSource, player.p)
            mediaSourceHolders.add(mediaSourceHolder)
            // Because o was just emptied, index + 0 puts the holders in list order from the front.
            player.o.add(
                index + 0,
                p0_2.d_2(
                    mediaSourceHolder.a.o,
                    mediaSourceHolder.b
                )
            )
        }
        player.M = player.M.f(mediaSourceHolders.size)

        val timeline = w1_2(player.o, player.M)
        if (!timeline.q() && -1 >= timeline.y) {
            throw c1()
        }
        val playbackPositionUs: Long = -9223372036854775807 // === C.TIME_UNSET
        val startWindowIndex = timeline.b(player.G)

        val maskingPlaybackState =
            player.l0(player.i0, timeline, player.m0(timeline, startWindowIndex, playbackPositionUs))
        val playbackState = maskingPlaybackState.e

        var _playbackState = playbackState
        // The computed state is kept when the start index is -1 or the state is 1; otherwise it is
        // ENDED if the index is out of range, else BUFFERING.
        if (startWindowIndex != -1 && playbackState != 1) {
            if (timeline.q() || startWindowIndex >= timeline.y) {
                _playbackState = 4 //ExoPlayer.STATE_ENDED
            } else {
                _playbackState = 2
                //ExoPlayer.STATE_BUFFERING
            }
        }
        val newPlaybackInfo = maskingPlaybackState.f(_playbackState)
        val positionMs = o0_2.A(-9223372036854775807)
        val shuffleOrder = player.M
        val internalPlayer = player.k
        val updateMessage = x0_2.a_2(
            mediaSourceHolders,
            shuffleOrder,
            startWindowIndex,
            positionMs
        )
        internalPlayer.A.j(17, updateMessage).a()
        val shouldMaskPosition =
            (!player.i0.b.a.equals(newPlaybackInfo.b.a) && !player.i0.a.q())

        player.w0(
            newPlaybackInfo,
            0,
            1,
            false,
            shouldMaskPosition,
            4,
            player.g0(newPlaybackInfo),
            -1
        )

        helper.player.c()
    }
}
