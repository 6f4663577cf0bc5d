package kr.co.sysavan.exoplayer_npk

import kr.co.sysavan.sscore.SSLogger

// getLogger 에 넘기는 설정으로, 바꾸는 값은 없다
internal object ExoPlayerLoggerConfig : (SSLogger) -> Unit {
    /**
     * The body is empty, so the logger keeps the defaults getLogger gives it.
     */
    override fun invoke(logger: SSLogger) {
    }
}
