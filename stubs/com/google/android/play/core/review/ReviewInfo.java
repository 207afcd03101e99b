/* Stand-in for Play Core's in-app review (old Play Core library, not served here): the handle
 * of a granted review flow. */
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }

    public int describeContents() {
        return 0;
    }
}
