/*
 * Builds the first login screen from a portrait or landscape layout, wires each button to an
 * AccountManager login call or to a pushed sub-screen, and sizes the screen's frame to the
 * display. Each login request passes this controller as the LoginListener, so every server answer
 * comes back to onLoginComplete, which closes the loading indicator and either reports success to
 * the AuthenticationListener or shows a status popup. The listener should be set before any button
 * is used, since the account-creation screen copies it when it is pushed. Leaving the screen
 * through onPop reports code -2.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.model.Account;

import org.json.JSONObject;

/**
 * The first login screen. It offers play-now, Garvitia account creation, username/password,
 * Facebook and Google login. It receives server results as LoginListener and reports them to the
 * AuthenticationListener.
 */
public class ChooseLoginChannelViewController extends ViewController implements LoginListener {
    // CLCVC -> ChooseLoginChannelViewController
    private final String TAG = "Indo.CLCVC";
    /**
     * Looked up at the end of init and handed to CfgIsdk.LoginValue; doLogin reads their text.
     */
    EditText usernameText;
    EditText passwordText;

    /**
     * Receives the final result; may be null, in which case onPop and the account branch of
     * onLoginComplete report nothing.
     */
    private AuthenticationListener mListener;

    public ChooseLoginChannelViewController(Activity aActivity) {
        super(aActivity);
    }

    public AuthenticationListener getAuthenticationListener() {
        return mListener;
    }

    public void setAuthenticationListener(AuthenticationListener aListener) {
        this.mListener = aListener;
    }

    /**
     * Must run before the controller is pushed, since it creates mView; the landscape layout is
     * chosen only here, so a later rotation keeps the layout picked at init time and only resizes
     * it.
     */
    public void init() {
        int layoutId = R.layout.choose_login_channel_layout;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutId = R.layout.choose_login_channel_layout_lsc;
        }
        CfgIsdk.hideKeyboard(mActivity);
        mView = (FrameLayout)LayoutInflater.from(mActivity)
				.inflate(layoutId, null);

		// The close button goes through the activity's back handling rather than popping this
		// controller directly.
		ImageButton xButton = (ImageButton)mView.findViewById(R.id.x_button);
		xButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.onBackPressed();
			}
		});

		ImageButton playnowButton = (ImageButton)mView.findViewById(R.id.playnow_login_button);
		playnowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The loading indicator is shown before the request; onLoginComplete closes it
				// when the answer arrives.
				mNavigation.showLoading();
				AccountManager.getInstance().doPlayNowLogin(mActivity, ChooseLoginChannelViewController.this);
			}
		});

		ImageButton garvitiaButton = (ImageButton)mView.findViewById(R.id.garvitia_login_button);
		garvitiaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doCreateGarvitiaAccount();
			}
		});

        ImageButton ImageButton_btn_login = (ImageButton)mView.findViewById(R.id.btn_login);
        ImageButton_btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				CfgIsdk.LogCfgIsdk("OP] ImageButton_btn_login");
                // LoginBanner runs before the fields are checked, so it runs even when doLogin
                // then rejects an empty field.
                LoginBanner();
                CfgIsdk.LogCfgIsdk("OP] ImageButton_btn_login");
                doLogin();
            }
        });

        TextView TextView_btn_forgot_password = (TextView)mView.findViewById(R.id.btn_forgot_password);
        // Underlines the existing label text by wrapping it in u tags and rendering it as HTML.
        String s_forgot_password = "<u>" + TextView_btn_forgot_password.getText() + "</u>";
        TextView_btn_forgot_password.setText(Html.fromHtml(s_forgot_password));
        TextView_btn_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
 				CfgIsdk.LogCfgIsdk("OP] TextView_btn_forgot_password");
               doForgotPassword();
            }
        });

		ImageButton facebookButton = (ImageButton) mView.findViewById(R.id.facebook_login_button);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				LoginBanner();
				CfgIsdk.LogCfgIsdk("facebookButton");
				mNavigation.showLoading();
                 AccountManager.getInstance().doFacebookLogin(mActivity, ChooseLoginChannelViewController.this);
            }
        });

        ImageButton googleButton = (ImageButton)mView.findViewById(R.id.google_login_button);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Google login needs Google Play services on the device
                boolean isPlayServicesAvailable=Garvitia.isGooglePlayServicesAvailable(mActivity,null);
                // When services are missing the click only logs; no popup or login request
                // follows.
                if(!isPlayServicesAvailable){
                    CfgIsdk.LogCfgIsdk("isGooglePlayServicesAvailable Blocked 2");
                }else{
                    // Unlike play-now and Facebook, no loading indicator is shown before this
                    // request.
                    LoginBanner();
                    AccountManager.getInstance().doGoogleLogin(mActivity, ChooseLoginChannelViewController.this);
                }
            }
        });

        resize();
        usernameText = (EditText)mView.findViewById(R.id.username_textfield);
        passwordText = (EditText)mView.findViewById(R.id.password_textfield);
        // The text fields exist only after the layout is inflated, so this call has to come after
        // findViewById.
        CfgIsdk.LoginValue( usernameText,passwordText,mActivity );
    }//init

    /**
     * Reads the preference stored under strk_bannerLoginBR; when it is non-empty, stores "1" under
     * strk_bannerLogin. An empty value leaves strk_bannerLogin unchanged.
     */
    public void LoginBanner(){
            CfgIsdk.LogCfgIsdk("LoginBanner OK");
            String checkfrombanner = CfgIsdk.setget_preference_str( "",mActivity,CfgIsdk.get_id,CfgIsdk.strk_bannerLoginBR);
            if(!TextUtils.isEmpty( checkfrombanner )) {
                CfgIsdk.LogCfgIsdk("LoginBanner TRSC");
                CfgIsdk.setget_preference_str( "1",mActivity,CfgIsdk.set_id,CfgIsdk.strk_bannerLogin);
            }
    }
    private void doCreateGarvitiaAccount() {
        hideKeyboard();
        CreateGarvitiaViewController controller = new CreateGarvitiaViewController(mActivity);
        // The new screen gets the same listener, so an account created there reports to whoever
        // listens here.
        controller.setAuthenticationListener(mListener);
        controller.init();
        mNavigation.pushViewController(controller);
    }

    private void doForgotPassword() {
       CfgIsdk.hideKeyboard(mActivity);
       // This screen is given no AuthenticationListener.
       ForgotPasswordViewController controller = new ForgotPasswordViewController(mActivity);
       controller.init();
       mNavigation.pushViewController(controller);
    }

    /**
     * Checks the username first, so with both fields empty only the username popup shows; for
     * example username "ana" with an empty password shows the password popup and sends nothing.
     * Only truly empty strings fail; a single space passes.
     */
    private void doLogin() {
       CfgIsdk.hideKeyboard(mActivity);
       String username = usernameText.getText().toString();
       String password = passwordText.getText().toString();

       if(username.isEmpty()) {
           mNavigation.showStatusPopup(mActivity.getString(R.string.username_must_be_filled), null);
       } else if(password.isEmpty()) {
           mNavigation.showStatusPopup(mActivity.getString(R.string.password_must_be_filled), null);
       } else {
           mNavigation.showLoading();
           AccountManager.getInstance().doLogin(mActivity, username, password, this);
       }
    }

    /**
     * Reports code -2 with a null account and empty status; LoginActivity passes that to
     * CfgIsdk.AuthLogin and then finishes.
     */
    public void onPop() {
		CfgIsdk.LogCfgIsdk("onPop-ok");
		if(mListener != null) {
			mListener.onAuthenticated(-2, null, "");
		}
    }//onPop

	/**
	 * aErrorCode is checked only when an account is given; without one, success depends only on
	 * the response JSON.
	 */
	public void onLoginComplete(int aErrorCode, String aMessage, final Account aAccount, String aResponse) {
		// Closed before any branch so no path leaves the loading indicator up.
		mNavigation.closeLoading();
		CfgIsdk.LogCfgIsdk("onLoginComplete-ok");
		CfgIsdk.LogCfgIsdk("Disable  f_test_device_update AY");
		// With no account, the raw response is parsed as d.data.data. Only when both id_user and
		// token are non-empty is the full JSON handed to Garvitia.setCallbackResult and code 1
		// reported with a null account and status CfgIsdk.strk_Close_UI. A parse exception or a missing field
		// leaves bProcess true and leads to the error popup.
		if(aAccount== null){
    		boolean bProcess = true;
			try {
				CfgIsdk.LogCfgIsdk("onLoginComplete-ok str received");
				JSONObject responseJson = new JSONObject(aResponse);
				JSONObject dataJson = responseJson.getJSONObject("d").getJSONObject("data").getJSONObject("data");
				CfgIsdk.LogCfgIsdk("JSONObject_2 received");
				String id_user = dataJson.optString("id_user", "");
				String token = dataJson.optString("token", "");
				CfgIsdk.LogCfgIsdk("id_user " + id_user);
				// Logs only whether a token arrived, masking its value as ***.
				CfgIsdk.LogCfgIsdk("token " + (token.equals("") ? "" : "***"));
				if (!id_user.equals("") && !token.equals("")){
					bProcess = false;
					boolean processIt = true;
					CfgIsdk.LogCfgIsdk("f_test_device_update PIT ");
					if (processIt){

                        Garvitia.setCallbackResult(responseJson.toString());
					}
					mListener.onAuthenticated(1, aAccount, CfgIsdk.strk_Close_UI);
				}//if (!id_user.equals("") && !token.equals("")){
        	}catch (Exception e) { CfgIsdk.LogCfgIsdk("onLoginComplete-ok e "+e);}
			CfgIsdk.LogCfgIsdk("onLoginComplete-ok bProcess "+bProcess);
        	if (bProcess){//Error
			// The generic message is replaced by the server's login error when
			// Garvitia.getStringErrorLogin extracts a non-empty one from the response.
			String errorMessage = CfgIsdk.strd_please_tryagainlater;
			String serverErrorMessage = Garvitia.getStringErrorLogin(new String(aResponse));
			if(!TextUtils.isEmpty(serverErrorMessage)){errorMessage = serverErrorMessage;
				if (CfgIsdk.f_test_login_error2){}
			}//if(!TextUtils.isEmpty(serverErrorMessage)){
			mNavigation.showStatusPopup(errorMessage, null);
        	}//if (bProcess){

		}else{
		int isSecured=0;
		// If getIsSecured throws, isSecured stays 0 and the account is treated as not secured.
		try{isSecured= aAccount.getIsSecured();}catch (Exception e) { /*NOP*/ }
		CfgIsdk.LogCfgIsdk("Corvin-ok");
        	if(aErrorCode == 1) {
			// For an account not secured, the insecure-account popup is shown, and the controller
			// is dismissed and the listener told only when the popup calls back; otherwise both
			// happen at once.
			if(isSecured == 0) {
			    mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure), new PopupViewListener() {
				public void onCallback() {
				    mNavigation.dismissView_v3f(mListener);
				    if(mListener != null){
					mListener.onAuthenticated( 1, aAccount, "");
				    }
				}
			    });
			} else {
			    mNavigation.dismissView_v3f(mListener);
			    if(mListener != null) {
				mListener.onAuthenticated(1, aAccount, "");
			    }

			}//if(isSecured == 0) {else
        	}else{
			// Any code other than 1 shows the server message and keeps the user on this screen.
			mNavigation.showStatusPopup(aMessage, null);
			}//if(aErrorCode == 1) {else
		}//if(aAccount == null){
    }//onLoginComplete

    /**
     * Sets the frame height to the smaller of its design height and the screen height minus twice
     * fab_margin; for example a design height of 600 px, a 700 px screen and a 60 px margin give
     * 700 - 120 = 580, so the frame gets 580.
     */
    private void resize() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

        FrameLayout frame = (FrameLayout) mView.findViewById(R.id.choose_login_channel_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();

        int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.choose_login_channel_frame_height));
        int tHeight = metrics.heightPixels - (2 * Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin)));

        ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);
        if(vHeight > tHeight) {
            params.height = tHeight;
        } else {
            params.height = vHeight;
        }
    }

    /**
     * Only the height is recomputed; the view is not inflated again.
     */
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        resize();
    }
}
