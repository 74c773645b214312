/*
 * Loads the logged-in user's profile into the screen's fields, sends the edited profile and
 * changes the password, showing each server answer in a status popup. init inflates the layout,
 * binds the views and wires both buttons, then asks AccountManager for the user's data, which
 * comes back through onLoginComplete. Saving and password changes both show the loading indicator
 * before their request, and their answers come back through onRequestComplete, which closes it.
 * mNavigation must be set before any callback or click uses it.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.model.Account;

/**
 * Shows the logged-in user's data as the server has it, sends the edited profile and changes the
 * password. Each answer is shown in a popup.
 */
public class ProfileViewController extends ViewController implements LoginListener, RequestListener {
    // PVC -> ProfileViewController
    private final String TAG = "Indo.PVC";
    /**
     * Bound once in init from mView and then read by the button handlers and filled by
     * onLoginComplete; each is null until init runs.
     */
    TextView usernameText;
    EditText fullnameText;
    EditText emailText;
    EditText phoneText;
    EditText genderText;
    EditText countryText;
    EditText birthdateText;
    EditText questionText;
    EditText answerText;
    EditText currentPasswordText;
    EditText newPasswordText;

    public ProfileViewController(Activity aActivity) {
        super(aActivity);
    }

    public void init() {
        // inflateScreen wires the x button to pop this screen, so only the save and password
        // buttons are wired here.
        mView = inflateScreen(R.layout.profile_layout, R.id.profile_x_button);
        usernameText = (TextView) mView.findViewById(R.id.profile_username);
        fullnameText = (EditText) mView.findViewById(R.id.profile_fullname);
        emailText = (EditText) mView.findViewById(R.id.profile_email);
        phoneText = (EditText) mView.findViewById(R.id.profile_phone);
        genderText = (EditText) mView.findViewById(R.id.profile_gender);
        countryText = (EditText) mView.findViewById(R.id.profile_country);
        birthdateText = (EditText) mView.findViewById(R.id.profile_birthdate);
        questionText = (EditText) mView.findViewById(R.id.profile_question);
        answerText = (EditText) mView.findViewById(R.id.profile_answer);
        currentPasswordText = (EditText) mView.findViewById(R.id.profile_current_password);
        newPasswordText = (EditText) mView.findViewById(R.id.profile_new_password);

        // Both handlers only gather input and start a request; the result always arrives later
        // through a listener method, never from these calls.
        mView.findViewById(R.id.profile_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doUpdateProfile();
            }
        });
        mView.findViewById(R.id.profile_change_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doChangePassword();
            }
        });

        // The answer arrives after the screen is pushed, so mNavigation is set by then.
        AccountManager.getInstance().doReadUserData(mActivity, this);
    }

    private void doUpdateProfile() {
        // The keyboard is hidden before the request so the loading indicator and the answer popup
        // are not covered by it.
        hideKeyboard();
        String fullname = fullnameText.getText().toString();
        String email = emailText.getText().toString();

        mNavigation.showLoading();
        // Every profile field is sent as typed, empty ones included; only the password change
        // checks for empty input.
        AccountManager.getInstance().doUpdateProfile(mActivity, fullname, email,
                phoneText.getText().toString(), genderText.getText().toString(),
                countryText.getText().toString(), birthdateText.getText().toString(),
                questionText.getText().toString(), answerText.getText().toString(), this);
    }

    private void doChangePassword() {
        hideKeyboard();
        String currentPassword = currentPasswordText.getText().toString();
        String newPassword = newPasswordText.getText().toString();

        // The && short-circuits, so only one popup appears: with the current password "" and the
        // new one "abc", the first isMissing shows password_must_be_filled and the second check is
        // never made, and no request is sent.
        if (!isMissing(currentPassword, R.string.password_must_be_filled)
                && !isMissing(newPassword, R.string.profile_new_password_must_be_filled)) {
            mNavigation.showLoading();
            AccountManager.getInstance().doChangePassword(mActivity, currentPassword, newPassword, this);
        }
    }

    /**
     * The user's data from doReadUserData; a failure shows its message.
     */
    public void onLoginComplete(int aErrorCode, String aMessage, Account aAccount, String aResponse) {
        ILog.d(TAG, "onLoginComplete: " + aErrorCode);
        // A null account means the read failed, so the message is shown and the fields keep
        // whatever they held.
        if (aAccount == null) {
            mNavigation.showStatusPopup(aMessage, null);
            return;
        }
        usernameText.setText(aAccount.getUsername());
        fullnameText.setText(aAccount.getName());
        emailText.setText(aAccount.getEmail());
        phoneText.setText(aAccount.getPhoneNumber());
        genderText.setText(aAccount.getGender());
        countryText.setText(aAccount.getCountry());
        birthdateText.setText(aAccount.getBirthdate());
        questionText.setText(aAccount.getSecretQuestion());
        answerText.setText(aAccount.getSecretAnswer());
    }

    public void onRequestComplete(int aErrorCode, String aMessage) {
        ILog.d(TAG, "onRequestComplete: " + aErrorCode);
        // Closing the loading indicator first matters because both doUpdateProfile and
        // doChangePassword opened one; without it the indicator would stay over the popup.
        mNavigation.closeLoading();
        mNavigation.showStatusPopup(aMessage, null);
    }
}
