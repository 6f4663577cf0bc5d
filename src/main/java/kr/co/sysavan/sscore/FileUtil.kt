/*
 * Holds one shared logger, made on first use.
 */
package kr.co.sysavan.sscore

/** File helpers' logger; CameraProxy's photo album copy reports through it. */
object FileUtil {
    @JvmField
    val logger: Lazy<SSLogger> = lazy { SSLogger.getLogger("FileUtil") }
}
