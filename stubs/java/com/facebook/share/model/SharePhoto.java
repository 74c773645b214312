// Stand-in for the Facebook SDK's SharePhoto: one photo to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private final Bitmap mBitmap;

    private SharePhoto(Builder aBuilder) {
        mBitmap = aBuilder.mBitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Takes only a bitmap; the SDK's builder also takes image URLs and captions.
     */
    public static final class Builder {
        private Bitmap mBitmap;

        public Builder setBitmap(Bitmap aBitmap) {
            mBitmap = aBitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
