package kr.co.sysavan.exoplayer_npk

/**
 * @suppress
 */
internal class ReleasePlayerAction(private val helper: ExoPlayerHelper) : () -> Unit {
    /**
     * Holds no state of its own and calls helper.player.release() each time it is invoked.
     */
    override fun invoke() {
        helper.player.release()
    }
}
