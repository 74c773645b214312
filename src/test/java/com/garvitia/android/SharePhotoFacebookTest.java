/*
 * Calls Garvitia.SharePhotoFacebook from a plain activity and checks its outcomes. With storage
 * read permission and a real image file, a share dialog shows the image at its own size. Without
 * the permission it toasts and requests it. With the permission but no file, it toasts the path
 * and shows no dialog.
 */
package com.garvitia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import support.Host;

/** The game shares a photo to Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SharePhotoFacebookTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void thePhotoIsShownInFacebooksShareDialog() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A 6 by 4 PNG is written to the cache directory, so the expected size is known.
        File photo = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Garvitia.SharePhotoFacebook(game, photo.getPath());
        // The dialog's view is a LinearLayout whose first child is the ImageView holding the
        // decoded image.
        LinearLayout shown = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Bitmap shared = ((BitmapDrawable) ((ImageView) shown.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(6, shared.getWidth());
        assertEquals(4, shared.getHeight());
    }

    @Test
    public void aMissingPermissionIsAskedForAndAMissingFileToasted() {
        // Without the permission, the call toasts a request to allow it and asks for
        // READ_EXTERNAL_STORAGE under request code 215.
        Garvitia.SharePhotoFacebook(game, "/sdcard/none.png");
        assertEquals("Please Allowed Permission and try again", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(215, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once the permission is granted, a path with no file behind it is toasted as not found
        // and no dialog appears.
        Garvitia.SharePhotoFacebook(game, "/sdcard/none.png");
        assertEquals("/sdcard/none.png not found", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
