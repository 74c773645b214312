/*
 * Each of the three bind buttons starts a request through the AccountManager singleton, with this
 * controller as its RequestListener. onRequestComplete then hides the loading indicator and pops
 * up the message. The screen stays open whatever the outcome, so another method can be tried.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.RequestListener;

/**
 * Binds the logged-in user to a Garvitia username, password and email, to Facebook or to Google.
 * Each answer is shown in a popup.
 */
public class ChooseBindAccountViewController extends ViewController implements RequestListener {
    // CBAVC -> ChooseBindAccountViewController
    private final String TAG = "Indo.CBAVC";
    EditText usernameText;
    EditText passwordText;
    EditText emailText;

    public ChooseBindAccountViewController(Activity aActivity) {
        super(aActivity);
    }

    public void init() {
        mView = inflateScreen(R.layout.bind_account_layout, R.id.bind_x_button);
        usernameText = (EditText) mView.findViewById(R.id.bind_username_textfield);
        passwordText = (EditText) mView.findViewById(R.id.bind_password_textfield);
        emailText = (EditText) mView.findViewById(R.id.bind_email_textfield);

        mView.findViewById(R.id.bind_garvitia_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBindWithGarvitia();
            }
        });
        mView.findViewById(R.id.bind_facebook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading is shown before the Facebook or Google flow starts; only
                // onRequestComplete hides it again.
                mNavigation.showLoading();
                AccountManager.getInstance().doBindWithFacebook(mActivity, ChooseBindAccountViewController.this);
            }
        });
        mView.findViewById(R.id.bind_google_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigation.showLoading();
                AccountManager.getInstance().doBindWithGoogle(mActivity, ChooseBindAccountViewController.this);
            }
        });
    }

    /**
     * As on the login screen, an empty field shows its popup and sends nothing.
     */
    private void doBindWithGarvitia() {
        hideKeyboard();
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        String email = emailText.getText().toString();

        // The && stops at the first missing field, so at most one popup shows and the password is
        // checked only after the username passes. The e-mail is not checked and may be sent empty.
        if (!isMissing(username, R.string.username_must_be_filled)
                && !isMissing(password, R.string.password_must_be_filled)) {
            mNavigation.showLoading();
            AccountManager.getInstance().doBindWithGarvitia(mActivity, username, password, email, this);
        }
    }

    /**
     * The error code is only logged, never branched on: success and failure both end in a popup
     * with the message as given, and no screen is dismissed.
     */
    public void onRequestComplete(int aErrorCode, String aMessage) {
        ILog.d(TAG, "onRequestComplete: " + aErrorCode);
        mNavigation.closeLoading();
        mNavigation.showStatusPopup(aMessage, null);
    }
}
