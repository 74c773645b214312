/*
 * doRegister checks the two required fields, shows the loading indicator and passes the form to
 * AccountManager's doRegisterGarvitia, with this controller as its LoginListener. onLoginComplete
 * then either closes every screen and hands the account on with code 1, or leaves the form open
 * and shows the message.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.model.Account;

/**
 * Registers a Garvitia account (username, password, e-mail). A registered account is logged in
 * and reported to the AuthenticationListener as a login from the channel screen is.
 */
public class CreateGarvitiaViewController extends ViewController implements LoginListener {
    // CGVC -> CreateGarvitiaViewController
    private final String TAG = "Indo.CGVC";
    private AuthenticationListener mListener;
    private EditText mUsernameText;
    private EditText mPasswordText;
    private EditText mEmailText;

    public CreateGarvitiaViewController(Activity aActivity) {
        super(aActivity);
    }

    public void setAuthenticationListener(AuthenticationListener aListener) {
        this.mListener = aListener;
    }

    public void init() {
        mView = inflateScreen(R.layout.create_garvitia_layout, R.id.back_button);
        mUsernameText = (EditText) mView.findViewById(R.id.create_username_textfield);
        mPasswordText = (EditText) mView.findViewById(R.id.create_password_textfield);
        mEmailText = (EditText) mView.findViewById(R.id.create_email_textfield);
        mView.findViewById(R.id.create_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegister();
            }
        });
    }

    private void doRegister() {
        hideKeyboard();
        String username = mUsernameText.getText().toString();
        String password = mPasswordText.getText().toString();
        String email = mEmailText.getText().toString();

        // The && stops at the first missing field, so only one popup shows. The e-mail is optional
        // and may be sent empty.
        if (!isMissing(username, R.string.username_must_be_filled)
                && !isMissing(password, R.string.password_must_be_filled)) {
            mNavigation.showLoading();
            AccountManager.getInstance().doRegisterGarvitia(mActivity, username, password, email, this);
        }
    }

    /**
     * Only code 1 counts as success; any other code just shows aMessage in a popup.
     */
    public void onLoginComplete(int aErrorCode, String aMessage, Account aAccount, String aResponse) {
        ILog.d(TAG, "onLoginComplete: " + aErrorCode);
        mNavigation.closeLoading();
        if (aErrorCode == 1) {
            // dismissView_v3f clears the stack without any onPop calls, so the listener hears only
            // the onAuthenticated below, with an empty string as its third argument.
            mNavigation.dismissView_v3f(mListener);
            if (mListener != null) {
                mListener.onAuthenticated(1, aAccount, "");
            }
        } else {
            // The loading indicator is already hidden, and the fields keep their text so the user
            // can correct them and try again.
            mNavigation.showStatusPopup(aMessage, null);
        }
    }
}
