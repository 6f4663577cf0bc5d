/*
 * An immutable holder of two values; equality compares both components, with null equal to null.
 * toString renders it as (first, second).
 */
package core;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {

    public Pair(A a, B b) {
        this.first = a;
        this.second = b;
    }

    /**
     * Returns string representation of the [Pair] including its [first] and [second] values.
     */
    public String toString() {
        return "(" + first + ", " + second + ")";
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair other = (Pair) obj;
        if (!Intrinsics.areEqual(first, other.first)) {
            return false;
        }
        if (!Intrinsics.areEqual(second, other.second)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int result;
        if (first == null) {
            result = 0;
        } else {
            result = first.hashCode();
        }
        // The hash is 31 × hash(first) + hash(second), with null counting as 0. For example,
        // (null, null) hashes to 0.
        int result2 = result * 31;
        if (second != null) {
            result = second.hashCode();
        } else {
            result = 0;
        }
        return result2 + result;
    }

    /**
     * The first value of the pair.
     */
    public final A first;

    /**
     * The second value of the pair.
     */
    public final B second;
}
