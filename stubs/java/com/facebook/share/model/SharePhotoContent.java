// Stand-in for the Facebook SDK's SharePhotoContent: the photos of one share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent {
    private final List<SharePhoto> mPhotos;

    private SharePhotoContent(Builder aBuilder) {
        mPhotos = new ArrayList<>(aBuilder.mPhotos);
    }

    public List<SharePhoto> getPhotos() {
        return mPhotos;
    }

    /**
     * Holds photos only; the SDK's content also carries a link and hashtag.
     */
    public static final class Builder {
        private final List<SharePhoto> mPhotos = new ArrayList<>();

        public Builder addPhoto(SharePhoto aPhoto) {
            mPhotos.add(aPhoto);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
