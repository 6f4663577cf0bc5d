/*
 * Models a result type in which a value is either a plain success value or a Failure wrapper;
 * exceptionOrNull tells the two apart by type.
 */
package core;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Outcome of an operation; a failure is held as a {@link Failure} with its [Throwable] exception.
 */
public final class Result<T> implements Serializable {

    /**
     * Any value that is not a Failure counts as a success and yields null.
     */
    public static final Throwable exceptionOrNull(Object result) {
        // A null result is not a Failure, so it also yields null.
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    /**
     * Holds the [Throwable] of a failure.
     */
    public static final class Failure implements Serializable {

        public Failure(Throwable exception) {
            // The exception must be non-null so that hashCode and toString can use it directly.
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        /**
         * Two failures are equal when their exceptions are equal by the exception's own equals.
         */
        public boolean equals(Object o) {
            // areEqual treats two nulls as equal, although the constructor keeps exception
            // non-null.
            if (!(o instanceof Failure) || !Intrinsics.areEqual(exception, ((Failure) o).exception)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            return exception.hashCode();
        }

        public String toString() {
            // e.g. an IOException with message "x" prints as Failure(java.io.IOException: x).
            return "Failure(" + exception + ')';
        }

        public final Throwable exception;
    }

}
