package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ViewController;
import com.garvitia.android.controller.WebViewViewController;

/**
 * Base of the screens the floating button opens. Like LoginActivity, it forwards lifecycle, result
 * and permission callbacks to the Garvitia singleton, and shows its screen in a
 * NavigationController over the login activity's layout.
 */
public abstract class SdkScreenActivity extends Activity {
    protected NavigationController mNavigation;

    /**
     * Must run in onCreate: requestWindowFeature throws once content is set.
     */
    protected void setScreenContent(int aLayout) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(aLayout);
    }

    /**
     * The screen should end the activity in its onPop, so that leaving it closes the activity.
     */
    protected void showScreen(ViewController aViewController) {
        setScreenContent(R.layout.activity_login);
        mNavigation = new NavigationController(this);
        aViewController.init();
        mNavigation.pushViewController(aViewController);
    }

    protected void showPage(String aUrl) {
        WebViewViewController viewController = new WebViewViewController(this) {
            @Override
            public void onPop() {
                super.onPop();
                finish();
            }
        };
        viewController.setUrl(aUrl);
        showScreen(viewController);
    }

    /**
     * The navigation pops first; with nothing left to pop the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (mNavigation == null || !mNavigation.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean aHasFocus) {
        super.onWindowFocusChanged(aHasFocus);
        if (aHasFocus) {
            Garvitia.getInstance(this).onWindowFocusChanged_local(aHasFocus, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Garvitia.getInstance(this).onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Garvitia.getInstance(this).onStop(this);
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        Garvitia.getInstance(this).onConfigurationChanged_local(aNewConfig);
        if (mNavigation != null) {
            mNavigation.onConfigurationChanged(aNewConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Garvitia.getInstance(this).onDestroy_lib(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Garvitia.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        Garvitia.getInstance(this).onRequestPermissionsResult(this, aRequestCode, aPermissions, aGrantResults);
    }
}
