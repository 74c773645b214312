package com.garneto.axonlib.jni;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's video views, shown in the container in front of the game view.
 */
public class AxonVideoViewHelper {
    private static FrameLayout mContainer;
    private static final List<VideoView> mPausedViews = new ArrayList<VideoView>();

    public static void init(FrameLayout aContainer) {
        mContainer = aContainer;
        mPausedViews.clear();
    }

    /**
     * Pauses the videos playing in the container.
     */
    public static void enterBackground() {
        for (VideoView aView : getPlayingViews()) {
            aView.pause();
            mPausedViews.add(aView);
        }
    }

    /**
     * Plays again the videos paused in the background.
     */
    public static void enterForeground() {
        for (VideoView aView : mPausedViews) {
            aView.start();
        }
        mPausedViews.clear();
    }

    /**
     * True while a video plays in the container: the game's GL view stays suspended behind it.
     */
    public static boolean isSuspended() {
        return !getPlayingViews().isEmpty();
    }

    /**
     * The video views playing in the container; none when the start stopped before init.
     */
    private static List<VideoView> getPlayingViews() {
        List<VideoView> aPlaying = new ArrayList<VideoView>();
        for (int i = 0; mContainer != null && i < mContainer.getChildCount(); i++) {
            View aChild = mContainer.getChildAt(i);
            if (aChild instanceof VideoView && ((VideoView) aChild).isPlaying()) {
                aPlaying.add((VideoView) aChild);
            }
        }
        return aPlaying;
    }
}
