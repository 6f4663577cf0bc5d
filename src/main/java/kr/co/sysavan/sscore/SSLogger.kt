/*
 * A named logger: each instance has its own tag and enabled switch, and every level method
 * forwards to the matching logcat call. getLogger makes a new instance on every call, so turning
 * one off leaves the others on.
 */
package kr.co.sysavan.sscore

import android.util.Log

/**
 * The project's logger: each message goes to logcat under the logger's tag.
 */
class SSLogger private constructor(val tag: String) {
    /** While false, the logger writes nothing. */
    var enabled = true

    /**
     * Logs at the same level as debug.
     */
    fun log(message: String, throwable: Throwable? = null) {
        if (enabled) Log.d(tag, message, throwable)
    }

    fun verbose(message: String, throwable: Throwable? = null) {
        if (enabled) Log.v(tag, message, throwable)
    }

    fun debug(message: String, throwable: Throwable? = null) {
        if (enabled) Log.d(tag, message, throwable)
    }

    fun info(message: String, throwable: Throwable? = null) {
        if (enabled) Log.i(tag, message, throwable)
    }

    fun warning(message: String, throwable: Throwable? = null) {
        if (enabled) Log.w(tag, message, throwable)
    }

    fun error(message: String, throwable: Throwable? = null) {
        if (enabled) Log.e(tag, message, throwable)
    }

    /**
     * In the block form, a block declared in class a.b.Player is named like a.b.Player$init$1;
     * cutting after the last dot and before the first $ leaves "Player". The block then runs on
     * the new logger.
     */
    companion object Factory {
        @JvmStatic
        fun getLogger(tag: String): SSLogger = SSLogger(tag)

        /**
         * The tag is the simple name of the class that declares the configuration block.
         */
        @JvmStatic
        fun getLogger(configure: SSLogger.() -> Unit): SSLogger =
            SSLogger(configure.javaClass.name.substringAfterLast('.').substringBefore('$')).apply(configure)
    }
}
