package com.garneto.axonlib.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.CfgIsdk;

/**
 * The engine's text field over the game view.
 */
public class AxonEditText extends EditText {

    public AxonEditText(Context aContext) {
        super(aContext);
    }

    /**
     * Hides the field and the keyboard; the typed text is dropped unless it is kept.
     */
    public void hideEdit(boolean aKeepText) {
        CfgIsdk.hideKeyboard((Activity) getContext());
        setVisibility(View.GONE);
        if (!aKeepText) {
            setText("");
        }
    }
}
