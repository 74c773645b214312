// Stand-in for the Facebook SDK's FacebookCallback: how a Facebook sign-in answers.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT aResult);

    void onCancel();

    void onError(FacebookException aError);
}
