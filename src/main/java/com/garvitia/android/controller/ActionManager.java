package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;

/**
 * The floating button inside the game's own activity: the button at the top left and, beside it,
 * the menu of floating_action, both in one layer added over the activity by show().
 */
public class ActionManager {
    private final String TAG = "Indo.AM.Action";
    private Activity mActivity;
    private FrameLayout mLayer;
    private View mMenu;

    public void init(Activity aActivity) {
        mActivity = aActivity;
    }

    public void show() {
        ILog.d(TAG, "show");
        int size = (int) mActivity.getResources().getDimension(R.dimen.action_button_size);
        mLayer = new FrameLayout(mActivity);

        View button = LayoutInflater.from(mActivity).inflate(R.layout.floating_main, mLayer, false);
        mLayer.addView(button, new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP));

        mMenu = LayoutInflater.from(mActivity).inflate(R.layout.floating_action, mLayer, false);
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        menuParams.leftMargin = size;
        mLayer.addView(mMenu, menuParams);
        mMenu.setVisibility(View.GONE);
        bindActions(mMenu, mActivity, new Runnable() {
            public void run() {
                mMenu.setVisibility(View.GONE);
            }
        });

        button.findViewById(R.id.main_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // The layer itself lets touches through to the game; only its buttons take them.
        mActivity.addContentView(mLayer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Closes an open menu; false when no menu was open, so the back press goes on.
     */
    public boolean onBackPressed() {
        if (mMenu != null && mMenu.getVisibility() == View.VISIBLE) {
            mMenu.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The menu closes, so it never stays open where the new layout would not fit it.
     */
    public void onConfigurationChanged(Configuration aNewConfig) {
        if (mMenu != null) {
            mMenu.setVisibility(View.GONE);
        }
    }

    public void onDestroy() {
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        mLayer = null;
        mMenu = null;
    }

    /**
     * Wires the four buttons of a floating_action menu to their screens; aAfter runs after each
     * one opens its screen.
     */
    public static void bindActions(View aMenu, final Context aContext, final Runnable aAfter) {
        aMenu.findViewById(R.id.action_bind).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Garvitia.bindAccount(aContext);
                aAfter.run();
            }
        });
        aMenu.findViewById(R.id.action_profile).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Garvitia.openProfile(aContext);
                aAfter.run();
            }
        });
        aMenu.findViewById(R.id.action_event).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Garvitia.openEvent(aContext);
                aAfter.run();
            }
        });
        aMenu.findViewById(R.id.action_cs).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Garvitia.openCS(aContext);
                aAfter.run();
            }
        });
    }
}
