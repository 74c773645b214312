// Stand-in for the Facebook SDK's CallbackManager: what an app hands its activity results to. The
// stand-in's sign-in starts no activity, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int aRequestCode, int aResultCode, Intent aData);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
                    return false;
                }
            };
        }
    }
}
