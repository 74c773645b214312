/*
 * Runs a full-screen activity for a top-up: it reads the server id, character id and character
 * name from the launching intent, pushes a ChooseVendorViewController carrying them onto a
 * NavigationController, and waits for onTopupComplete. While alive it is registered in
 * CfgIsdk.InterfaceExit_Topup, so CfgIsdk can close it through onExitActivity. Lifecycle, activity
 * results and permission results are forwarded to the Garvitia singleton just as the login
 * activity does.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.InterfaceExit;
import com.garvitia.android.controller.ChooseVendorViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Payment;

import java.util.ArrayList;

public class TopupActivity extends Activity implements TopupListener, InterfaceExit {

    private ArrayList<NavigationController> mNavigatorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Registered before the screen is built so CfgIsdk can reach this instance as soon as it
    	// exists; onDestroy clears it again.
    	CfgIsdk.InterfaceExit_Topup	 = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Reuses the login layout as the container for the vendor screens.
        setContentView(R.layout.activity_login);

        mNavigatorList = new ArrayList<NavigationController>();
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws; a missing key only yields a null string.
        final String aCharacterId = getIntent().getExtras().getString("aCharacterId");
        final String aServerId = getIntent().getExtras().getString("aServerId");
        final String aCharacterName = getIntent().getExtras().getString("aCharacterName");

        final NavigationController nav = new NavigationController(this);
        mNavigatorList.add(nav);

        final ChooseVendorViewController viewController = new ChooseVendorViewController(this);
        viewController.setTopupListener(this);
        viewController.setServerId(aServerId);
        viewController.setCharacterId(aCharacterId);
        viewController.setCharacterName(aCharacterName);
        // init is called before the push because it is init that inflates the pushed controller's
        // view.
        viewController.init();
        nav.pushViewController(viewController);
		CfgIsdk.LogCfgIsdk("Alpha 6 ");
    }

    /**
     * CfgIsdk is told about every result first; then code 1 shows the sku and user id, any other
     * code shows a failure alert, and the activity is closed in both cases. With code 1, aPayment
     * must be non-null.
     */
    public void onTopupComplete(int aErrorCode, Payment aPayment) {
	CfgIsdk.onTopupComplete( aErrorCode, aPayment,this);
        if(aErrorCode == 1) {
            String s = "Successfully topup with sku: " + aPayment.getSku() + "\n userId: " + aPayment.getUserId();

		CfgIsdk.Alert_( s,this );

            Log.d("/b/", s);
            Log.d("/b/", "Successfully topup");
        } else {
            String s = "Topup fail.";



            CfgIsdk.Alert_( s,this );
            Log.d("/b/", "Topup fail");
        }
        onBackPressed();
    }

    public void onWindowFocusChanged(boolean aHasFocus) {
        super.onWindowFocusChanged(aHasFocus);
        if(aHasFocus) {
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

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Garvitia.getInstance(this).onDestroy_lib(this,false);
        // Cleared only if it still points here, so destroying an older instance does not
        // unregister a newer TopupActivity that has already taken the slot.
        if (CfgIsdk.InterfaceExit_Topup == this) {
            CfgIsdk.InterfaceExit_Topup = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Garvitia.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        Garvitia.getInstance(this).onRequestPermissionsResult(this, aRequestCode, aPermissions, aGrantResults);
    }

	/**
	 * Called through CfgIsdk.InterfaceExit_Topup; it closes the activity the same way the back key
	 * does.
	 */
	public void onExitActivity(){
	onBackPressed();
	}//onExitActivity
}
