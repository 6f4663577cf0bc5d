/*
 * A fixed version, 1.8.0, whose components must each lie in 0–255. They are packed into one int as
 * major<<16 + minor<<8 + patch, and that packed value alone drives ordering, equality and hashing.
 */
package core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

/**
 * Represents a version of the form major.minor.patch.
 */
public final class Version implements Comparable {
    public static final Version CURRENT = new Version();

    public final int major;
    public final int minor;
    public final int patch;
    public final int encoded;

    public Version() {
        this.major = 1;
        this.minor = 8;
        this.patch = 0;
        if (!isValidVersionComponent(major) ||
                !isValidVersionComponent(minor) ||
                !isValidVersionComponent(patch)) {
            throw new IllegalArgumentException("Version components are out of range: 1.8.0");
        }
        // For example, 1.8.0 gives 65536 + 2048 + 0 = 67584. The 0–255 limit keeps each component
        // in its own byte, so the order follows major, then minor, then patch.
        this.encoded = (major << 16) + (minor << 8) + patch;
    }

    public int compareTo(Object other) {
        Version otherVersion = (Version) other;
        Intrinsics.checkNotNullParameter(otherVersion, "other");
        // The subtraction cannot overflow, because every packed value is below 2^24.
        return encoded - otherVersion.encoded;
    }

    public boolean equals(Object other) {
        boolean areEqual;
        if (this != other) {
            if (other instanceof Version) {
                areEqual = true;
            } else {
                areEqual = false;
            }

            if (!areEqual) {
                return false;
            }

            if (encoded != ((Version) other).encoded) {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        return encoded;
    }

    public String toString() {
        return major + "." + minor + "." + patch;
    }

    private static boolean isValidVersionComponent(int component) {
        IntRange versionRange = new IntRange(0, 255);
        // The lower bound is the literal 0; the upper bound is the range's last element, 255.
        if (0 <= component && component <= versionRange.getLast()) {
            return true;
        }

        return false;
    }
}
