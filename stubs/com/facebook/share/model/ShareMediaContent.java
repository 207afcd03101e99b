/* Stand-in for the Facebook SDK (share service, not served here): photos to share together. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds photos only, where the public SDK's ShareMediaContent holds ShareMedia, which also covers
 * videos.
 */
public final class ShareMediaContent extends ShareContent {
    private final List<SharePhoto> media;

    private ShareMediaContent(Builder builder) {
        this.media = Collections.unmodifiableList(new ArrayList<>(builder.media));
    }

    public List<SharePhoto> getMedia() {
        return media;
    }

    public static final class Builder {
        private final List<SharePhoto> media = new ArrayList<>();

        public Builder addMedium(SharePhoto medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
