/*
 * Runs a full-screen, title-less activity that shows the login screens through a
 * NavigationController whose first screen is ChooseLoginChannelViewController. That controller
 * reports the outcome through onAuthenticated, which hands it to CfgIsdk.AuthLogin and then closes
 * the activity. Window focus, start, stop, configuration, destroy, activity results and permission
 * results are each forwarded to the Garvitia singleton together with this activity, so the library
 * sees the same lifecycle as the screen.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.ChooseLoginChannelViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.model.Account;

import java.util.ArrayList;

/**
 * Hosts the login flow. It receives the outcome through AuthenticationListener and forwards
 * lifecycle, result and permission callbacks to the Garvitia singleton.
 */
public class LoginActivity extends Activity implements AuthenticationListener {
    /**
     * Holds the navigation stacks for this activity; onCreate puts exactly one controller in it.
     */
    private ArrayList<NavigationController> mNavigatorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout is activity_login in both orientations.
        int xml_layout = R.layout.activity_login;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }

        setContentView(xml_layout);

        mNavigatorList = new ArrayList<NavigationController>();
        // init is called before the push because it is init that inflates the pushed controller's
        // view.
        final NavigationController nav = new NavigationController(this);
        mNavigatorList.add(nav);

        final ChooseLoginChannelViewController viewController = new ChooseLoginChannelViewController(this);
        viewController.setAuthenticationListener(this);
        viewController.init();
        nav.pushViewController(viewController);


        final boolean f_test_go_topup = false;
        if (f_test_go_topup){
                String message = "LogCfgIsdk in fail";


                CfgIsdk.Alert_( message,this );
        }//if (f_test_go_topup){
    }//onCreate


    /**
     * Receives every result from the login screens, including code -2 from onPop; the result goes
     * to CfgIsdk.AuthLogin before onBackPressed finishes the activity.
     */
    public void onAuthenticated(int aErrorCode, Account aAccount, String aStatus) {
    	CfgIsdk.LogCfgIsdk("onAuthenticated-ok");
    	CfgIsdk.LogCfgIsdk("f_test_device_update  STOP Here Debill AY ");
    	CfgIsdk.AuthLogin( aErrorCode, aAccount, this );
    	onBackPressed();

	}

	public void onWindowFocusChanged(boolean aHasFocus) {
		super.onWindowFocusChanged(aHasFocus);
		// Only gaining focus is forwarded to Garvitia; losing focus reaches only the framework.
		if (aHasFocus) {
			Garvitia.getInstance(this).onWindowFocusChanged_local(aHasFocus, this);
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Garvitia.getInstance(this).onDestroy_lib(this,false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes only to Garvitia, and super.onActivityResult is not called.
        Garvitia.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        Garvitia.getInstance(this).onRequestPermissionsResult(this, aRequestCode, aPermissions, aGrantResults);
    }
}
