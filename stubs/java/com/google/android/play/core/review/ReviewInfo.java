// Stand-in for Play in-app review's review info (not served).
package com.google.android.play.core.review;

public final class ReviewInfo {
}
