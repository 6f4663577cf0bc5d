/*
 * Top-level command, the counterpart of PauseCommand, acting on helper's shared player.
 */
package kr.co.sysavan.exoplayer_npk

// Starts playback; a movie still preparing starts as soon as it is ready.
fun PlayCommand(helper: ExoPlayerHelper) {
    helper.player.play()
}
