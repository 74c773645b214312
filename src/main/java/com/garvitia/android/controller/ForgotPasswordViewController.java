/*
 * A single e-mail field whose send button hides the keyboard, runs the isMissing check and passes
 * the address to AccountManager's doForgotPassword, with this screen as its RequestListener.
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
 * Asks the server to send a password reset to an e-mail address and shows its answer in a popup.
 */
public class ForgotPasswordViewController extends ViewController implements RequestListener {
    // FPVC -> ForgotPasswordViewController
    private final String TAG = "Indo.FPVC";
    private EditText mEmailText;

    public ForgotPasswordViewController(Activity aActivity) {
        super(aActivity);
    }

    public void init() {
        mView = inflateScreen(R.layout.forgot_password_layout, R.id.back_button);
        mEmailText = (EditText) mView.findViewById(R.id.forgot_email_textfield);
        mView.findViewById(R.id.forgot_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSend();
            }
        });
    }

    private void doSend() {
        hideKeyboard();
        String email = mEmailText.getText().toString();
        // A missing address shows email_must_be_filled and sends nothing. No format check is made
        // here.
        if (!isMissing(email, R.string.email_must_be_filled)) {
            mNavigation.showLoading();
            AccountManager.getInstance().doForgotPassword(mActivity, email, this);
        }
    }

    /**
     * Every error code ends the same way: loading is hidden, the message pops up, and the screen
     * stays open so the address can be changed and sent again.
     */
    public void onRequestComplete(int aErrorCode, String aMessage) {
        ILog.d(TAG, "onRequestComplete: " + aErrorCode);
        mNavigation.closeLoading();
        mNavigation.showStatusPopup(aMessage, null);
    }
}
