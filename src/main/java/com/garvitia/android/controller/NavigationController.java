package com.garvitia.android.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garvitia.android.Garvitia;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;

import java.util.ArrayList;

/**
 * A stack of screens shown over the activity it is given, in a layer added on the first push.
 * Only the top screen is visible. When the last screen goes, the layer is removed and the
 * navigation leaves Garvitia's list.
 */
public class NavigationController {
    private final Activity mActivity;
    private final ArrayList<ViewController> mStack = new ArrayList<ViewController>();
    private FrameLayout mLayer;
    private ProgressBar mLoading;

    public NavigationController(Activity aActivity) {
        mActivity = aActivity;
    }

    public void pushViewController(ViewController aViewController) {
        if (mLayer == null) {
            mLayer = new FrameLayout(mActivity);
            mLayer.setBackgroundColor(Color.argb(160, 0, 0, 0));
            mLayer.setClickable(true);
            mLoading = new ProgressBar(mActivity);
            mLoading.setVisibility(View.GONE);
            mLayer.addView(mLoading, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mActivity.addContentView(mLayer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).mView.setVisibility(View.GONE);
        }
        aViewController.mNavigation = this;
        mStack.add(aViewController);
        // Below the loading indicator, so loading always shows on top of the screen.
        mLayer.addView(aViewController.mView, mLayer.getChildCount() - 1);
    }

    /**
     * Pops the top screen, calling its onPop. Returns false when there is nothing to pop.
     */
    public boolean onBackPressed() {
        if (mStack.isEmpty()) {
            return false;
        }
        ViewController top = mStack.remove(mStack.size() - 1);
        mLayer.removeView(top.mView);
        top.onPop();
        if (mStack.isEmpty()) {
            close();
        } else {
            mStack.get(mStack.size() - 1).mView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    public void closeLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * A message with an OK button; aCallback, when given, runs once the popup is closed.
     */
    public void showStatusPopup(String aMessage, final PopupViewListener aCallback) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setMessage(aMessage)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (aCallback != null) {
                    aCallback.onCallback();
                }
            }
        });
        dialog.show();
    }

    /**
     * Closes every screen after a login. The screens' onPop is not called, so aListener hears no
     * cancel.
     */
    public void dismissView_v3f(AuthenticationListener aListener) {
        closeLoading();
        mStack.clear();
        close();
    }

    public void onConfigurationChanged(Configuration aNewConfig) {
        for (ViewController viewController : new ArrayList<ViewController>(mStack)) {
            viewController.onConfigurationChanged(aNewConfig);
        }
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        for (ViewController viewController : new ArrayList<ViewController>(mStack)) {
            viewController.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }

    private void close() {
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        mLayer = null;
        Garvitia.getInstance(mActivity).removeNavigationController(this);
    }
}
