package com.garneto.axonlib.opengl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of the engine's GL surface: it sizes the viewport and clears each frame.
 */
public class AxonRenderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 aGl, EGLConfig aConfig) {
    }

    @Override
    public void onSurfaceChanged(GL10 aGl, int aWidth, int aHeight) {
        GLES20.glViewport(0, 0, aWidth, aHeight);
    }

    @Override
    public void onDrawFrame(GL10 aGl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
