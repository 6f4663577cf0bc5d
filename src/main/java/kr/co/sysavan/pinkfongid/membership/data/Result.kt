/*
 * Generic success-or-failure wrapper returned by the membership calls.
 */
package kr.co.sysavan.pinkfongid.membership.data

/**
 * The outcome of a membership call: the value, or the state that stopped it (with the exception,
 * when one was thrown).
 */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()

    /**
     * Error is a Result<Nothing>, so through the out variance it fits any Result<T>.
     */
    data class Error(val state: State, val exception: Throwable? = null) : Result<Nothing>()

    companion object {
        fun <T> success(value: T): Result<T> = Success(value)

        /**
         * With no arguments the state is UnknownError and there is no exception.
         */
        fun <T> error(state: State = State.UnknownError, exception: Throwable? = null): Result<T> =
            Error(state, exception)
    }
}
