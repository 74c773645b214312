package com.garneto.axonlib.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.garneto.axonlib.opengl.AxonRenderer;

/**
 * The engine's GL surface. Its native methods are the engine core's (libxgame).
 */
public class AxonSurfaceView extends GLSurfaceView {

    public AxonSurfaceView(Context aContext) {
        super(aContext);
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
    }

    public static native void nativeSupportES3(boolean aSupport);

    public static native void nativeInitAssetManager(AssetManager aAssetManager);

    public static native void nativeOnBackPress();

    /**
     * Shows the views below the surface (the extra container) through it: a translucent surface
     * lets them show, an opaque one hides them.
     */
    public void showBottomView(boolean aShow) {
        getHolder().setFormat(aShow ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE);
    }

    /**
     * Sets the renderer, which starts the GL thread; runOnGLThread's events run there.
     */
    public void setAxonRenderer(AxonRenderer aRenderer) {
        setRenderer(aRenderer);
    }

    /**
     * Stops rendering as the game's activity ends.
     */
    public void handleOnDestroy() {
        onPause();
    }
}
