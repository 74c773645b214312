// Stand-in for the Facebook SDK's ShareDialog: shows the photos it is given in a dialog over the
// activity; photo content is the kind it can show.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private final Activity mActivity;

    public ShareDialog(Activity aActivity) {
        mActivity = aActivity;
    }

    public static boolean canShow(Class<?> aContentType) {
        return aContentType == SharePhotoContent.class;
    }

    public void show(SharePhotoContent aContent) {
        LinearLayout photos = new LinearLayout(mActivity);
        photos.setOrientation(LinearLayout.VERTICAL);
        for (SharePhoto photo : aContent.getPhotos()) {
            ImageView image = new ImageView(mActivity);
            image.setImageBitmap(photo.getBitmap());
            photos.addView(image);
        }
        new AlertDialog.Builder(mActivity).setTitle("Share on Facebook").setView(photos).show();
    }
}
