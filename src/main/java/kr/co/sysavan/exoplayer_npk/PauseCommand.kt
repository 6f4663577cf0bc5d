/*
 * Top-level command that pauses helper's player, keeping its position for PlayCommand.
 */
package kr.co.sysavan.exoplayer_npk

// Pauses playback.
fun PauseCommand(helper: ExoPlayerHelper) {
    helper.player.pause()
}
