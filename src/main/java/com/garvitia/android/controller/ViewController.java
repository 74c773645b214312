package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import com.CfgIsdk;

/**
 * One screen of a NavigationController: init builds mView, and the navigation sets mNavigation
 * when the screen is pushed.
 */
public abstract class ViewController {
    protected Activity mActivity;
    protected View mView;
    protected NavigationController mNavigation;

    public ViewController(Activity aActivity) {
        mActivity = aActivity;
    }

    public abstract void init();

    /**
     * Called when the screen is popped by a back press.
     */
    public void onPop() {
    }

    public void onConfigurationChanged(Configuration aNewConfig) {
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
    }

    public void hideKeyboard() {
        CfgIsdk.hideKeyboard(mActivity);
    }

    /**
     * Inflates the screen's layout; its aCloseButtonId pops the screen.
     */
    protected View inflateScreen(int aLayout, int aCloseButtonId) {
        View view = LayoutInflater.from(mActivity).inflate(aLayout, null);
        view.findViewById(aCloseButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                hideKeyboard();
                mNavigation.onBackPressed();
            }
        });
        return view;
    }

    /**
     * As on the login screen: an empty value (not trimmed) shows aMessageId in a popup, so
     * nothing is sent.
     */
    protected boolean isMissing(String aValue, int aMessageId) {
        if (aValue.isEmpty()) {
            mNavigation.showStatusPopup(mActivity.getString(aMessageId), null);
            return true;
        }
        return false;
    }
}
