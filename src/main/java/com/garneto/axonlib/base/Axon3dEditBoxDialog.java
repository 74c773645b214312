package com.garneto.axonlib.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garneto.axonlib.R;

/**
 * The Class Axon3dEditBoxDialog.
 */
public class Axon3dEditBoxDialog extends Dialog {

    /**
     * The m handler.
     */
    private Handler mHandler;
    /**
     * The m focus button.
     */
    private Button mFocusButton;
    /**
     * The m input edit text.
     */
    private EditText mInputEditText;
    /**
     * The m text view title.
     */
    private TextView mTextViewTitle;
    /**
     * The m title.
     */
    private final String mTitle;
    /**
     * The m message.
     */
    private final String mMessage;
    /**
     * The m input mode.
     */
    private final int mInputMode;
    /**
     * The m input flag.
     */
    private final int mInputFlag;
    /**
     * The m return type.
     */
    private final int mReturnType;
    /**
     * The m max length.
     */
    private final int mMaxLength;
    /**
     * The m full screen mode.
     */
    private final int mFullScreenMode;
    /**
     * The k edit box input mode any.
     */
    private final int kEditBoxInputModeAny = 0;
    /**
     * The k edit box input mode email addr.
     */
    private final int kEditBoxInputModeEmailAddr = 1;
    /**
     * The k edit box input mode numeric.
     */
    private final int kEditBoxInputModeNumeric = 2;
    /**
     * The k edit box input mode phone number.
     */
    private final int kEditBoxInputModePhoneNumber = 3;
    /**
     * The k edit box input mode url.
     */
    private final int kEditBoxInputModeUrl = 4;
    /**
     * The k edit box input mode decimal.
     */
    private final int kEditBoxInputModeDecimal = 5;
    /**
     * The k edit box input mode single line.
     */
    private final int kEditBoxInputModeSingleLine = 6;

    // Edit box input flags.
    /**
     * The k edit box input flag password.
     */
    private final int kEditBoxInputFlagPassword = 0;
    /**
     * The k edit box input flag sensitive.
     */
    private final int kEditBoxInputFlagSensitive = 1;
    /**
     * The k edit box input flag initial caps word.
     */
    private final int kEditBoxInputFlagInitialCapsWord = 2;
    /**
     * The k edit box input flag initial caps sentence.
     */
    private final int kEditBoxInputFlagInitialCapsSentence = 3;
    /**
     * The k edit box input flag initial caps all characters.
     */
    private final int kEditBoxInputFlagInitialCapsAllCharacters = 4;

    /**
     * The m input mode contraints.
     */
    private int mInputModeContraints;
    /**
     * The m input flag constraints.
     */
    private int mInputFlagConstraints;
    /**
     * The k keyboard return type default.
     */
    private final int kKeyboardReturnTypeDefault = 0;
    /**
     * The k keyboard return type done.
     */
    private final int kKeyboardReturnTypeDone = 1;
    /**
     * The k keyboard return type send.
     */
    private final int kKeyboardReturnTypeSend = 2;
    /**
     * The k keyboard return type search.
     */
    private final int kKeyboardReturnTypeSearch = 3;
    /**
     * The k keyboard return type go.
     */
    private final int kKeyboardReturnTypeGo = 4;
    /**
     * The m is multiline.
     */
    private boolean mIsMultiline;

    /**
     * Instantiates a new axon3d edit box dialog.
     *
     * @param pContext       the context
     * @param pTitle         the title
     * @param pMessage       the message
     * @param pInputMode     the input mode
     * @param pInputFlag     the input flag
     * @param pReturnType    the return type
     * @param pMaxLength     the max length
     * @param pFullScreenMode the full screen mode
     */
    public Axon3dEditBoxDialog(Context pContext, String pTitle,
                               String pMessage, int pInputMode, int pInputFlag, int pReturnType,
                               int pMaxLength, int pFullScreenMode) {
        // Uses a translucent, full-screen, no-title theme so the game view stays visible behind
        // the input field.
        super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mTitle = pTitle;
        this.mMessage = pMessage;
        this.mInputMode = pInputMode;
        this.mInputFlag = pInputFlag;
        this.mReturnType = pReturnType;
        this.mMaxLength = pMaxLength;
        this.mFullScreenMode = pFullScreenMode;
    }

    /* (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // Full-screen dialog hosting one EditText. On submit, it sends the text to the handler
        // from setHandler as message what=4, then sends empty message 15, hides the keyboard and
        // dismisses itself.
        RelativeLayout aLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.axon_edit, null);

        mInputEditText = (EditText) aLayout.findViewById(R.id.edittext);
        mInputEditText.setVisibility(View.VISIBLE);
        mFocusButton = (Button) aLayout.findViewById(R.id.focusbutton);
        mFocusButton.setVisibility(View.VISIBLE);
        mInputEditText.setText(this.mMessage);
        setContentView(aLayout);

        int aImeOptions = mInputEditText.getImeOptions();
        // NO_EXTRACT_UI stops the keyboard from covering the dialog with its own full-screen edit
        // area, for example in landscape.
        aImeOptions = aImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        mInputEditText.setImeOptions(aImeOptions);
        // Re-read so the return-type actions below are OR-ed on top of the no-extract flag.
        aImeOptions = mInputEditText.getImeOptions();
        // Modes 0 to 6 map to the constants above. Any other value leaves mInputModeContraints
        // unchanged, which is 0 on first creation.
        switch (this.mInputMode) {
            case kEditBoxInputModeAny:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;

            case kEditBoxInputModeEmailAddr:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;

            case kEditBoxInputModeNumeric:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;

            case kEditBoxInputModePhoneNumber:
                mInputModeContraints = InputType.TYPE_CLASS_PHONE;
                break;

            case kEditBoxInputModeUrl:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_URI;
                break;

            case kEditBoxInputModeDecimal:
                mInputModeContraints = InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;

            case kEditBoxInputModeSingleLine:
                mInputModeContraints = InputType.TYPE_CLASS_TEXT;
                break;

            default:
                break;

        }

        if (mIsMultiline) {
            mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        // mInputFlagConstraints still holds its earlier value here. The call after the flag switch
        // sets the final combined input type.
        mInputEditText.setInputType(this.mInputModeContraints
                | this.mInputFlagConstraints);

        // Do the same for the input flags.
        switch (mInputFlag) {

            // Password input. This is the easiest:
            // A number mode takes the number password variation, so the two classes never merge.
            case kEditBoxInputFlagPassword:
                mInputFlagConstraints = (mInputModeContraints & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
                        ? InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;

            // The text is sensitive. We don't store auto-correct info.
            case kEditBoxInputFlagSensitive:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;

            // Initial caps.
            case kEditBoxInputFlagInitialCapsWord:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;

            case kEditBoxInputFlagInitialCapsSentence:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;

            case kEditBoxInputFlagInitialCapsAllCharacters:
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;


            default:
                break;

        }

        this.mInputEditText.setInputType(this.mInputFlagConstraints
                | this.mInputModeContraints);

        // Editor actions live in the IME_MASK_ACTION bits, and they are OR-ed onto options read
        // back from the EditText. Unknown return types fall back to IME_ACTION_NONE.
        switch (this.mReturnType) {

            case kKeyboardReturnTypeDefault:
                this.mInputEditText.setImeOptions(aImeOptions
                        | EditorInfo.IME_ACTION_NONE);
                break;

            case kKeyboardReturnTypeDone:
                this.mInputEditText.setImeOptions(aImeOptions
                        | EditorInfo.IME_ACTION_DONE);
                break;

            case kKeyboardReturnTypeSend:
                this.mInputEditText.setImeOptions(aImeOptions
                        | EditorInfo.IME_ACTION_SEND);
                break;

            case kKeyboardReturnTypeSearch:
                this.mInputEditText.setImeOptions(aImeOptions
                        | EditorInfo.IME_ACTION_SEARCH);
                break;

            case kKeyboardReturnTypeGo:
                this.mInputEditText.setImeOptions(aImeOptions
                        | EditorInfo.IME_ACTION_GO);
                break;

            default:
                this.mInputEditText.setImeOptions(aImeOptions
                        | EditorInfo.IME_ACTION_NONE);
                break;

        }

        // Zero or a negative value means no length limit. setFilters replaces any filters already
        // on the EditText.
        if (this.mMaxLength > 0) {

            InputFilter[] aFilterArray = new InputFilter[1];
            aFilterArray[0] = new InputFilter.LengthFilter(this.mMaxLength);
            this.mInputEditText.setFilters(aFilterArray);

        }

        // Waits 200 ms so the EditText sits in a shown window before it takes focus and the
        // keyboard is requested.
        Handler aHandler = new Handler();
        aHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                mInputEditText.requestFocus();
                // Puts the cursor after the preset message text.
                mInputEditText.setSelection(mInputEditText.length());
                openKeyboard();
            }
        }, 200);


        this.mFocusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mHandler must have been set through setHandler before the user can tap this
                // button. The text message (4) is always sent before message 15.
                Message aMessage = new Message();
                aMessage.what = 4;
                aMessage.obj = mInputEditText.getText().toString();
                mHandler.sendMessage(aMessage);
                mHandler.sendEmptyMessage(15);
                // Hides the keyboard while the EditText still has a window token, before dismiss.
                closeKeyboard();
                dismiss();
            }
        });

        this.mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        this.mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean commandHasBeenHandled = true;

                // Next, Done, Enter (IME_NULL) and Send submit the text and close the dialog in
                // the same way as the focus button. A key reports its action on key down and on key
                // up; only the key down submits.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        && (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_SEND)) {
                    Message aMessage = new Message();
                    aMessage.what = 4;
                    aMessage.obj = mInputEditText.getText().toString();
                    mHandler.sendMessage(aMessage);
                    mHandler.sendEmptyMessage(15);
                    closeKeyboard();
                    dismiss();
                } else if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    commandHasBeenHandled = false;
                } else {
                    Message aMessage = new Message();
                    aMessage.what = 4;
                    aMessage.obj = mInputEditText.getText().toString();
                    mHandler.sendMessage(aMessage);
                    mHandler.sendEmptyMessage(15);
                    closeKeyboard();
                    dismiss();
                }
                return commandHasBeenHandled;
            }

        });

    }

    /**
     * Convert dips to pixels.
     *
     * @param pDIPs the p dip
     * @return the int
     */
    private int convertDipsToPixels(float pDIPs) {
        // Scales by screen density and rounds. For example, 24 dp at density 2.0 gives 48 px, and
        // 10.3 dp at 1.5 gives 15.45, which rounds to 15.
        float scale = getContext().getResources().getDisplayMetrics().density;
        return Math.round(pDIPs * scale);
    }

    /**
     * Open keyboard.
     */
    private void openKeyboard() {
        InputMethodManager aInputMethodManager = (InputMethodManager) this
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard with no extra show flags.
        aInputMethodManager.showSoftInput(this.mInputEditText, 0);
        // The title view is never bound in this dialog, so guard against null.
        if (this.mTextViewTitle != null && mTitle != null && mTitle.trim().length() != 0) {
            this.mTextViewTitle.setText(mTitle);
        }
    }

    /**
     * Close keyboard.
     */
    public void closeKeyboard() {
        InputMethodManager aInputMethodManager = (InputMethodManager) this
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        aInputMethodManager.hideSoftInputFromWindow(
                this.mInputEditText.getWindowToken(), 0);
    }

    /* (non-Javadoc)
     *
     * @see android.app.Dialog#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The keyboard is hidden before dismiss, while the EditText is still attached to the
        // window.
        closeKeyboard();
        dismiss();
        super.onBackPressed();
    }

    /**
     * Sets the handler.
     *
     * @param pHandler the new handler
     */
    public void setHandler(Handler pHandler) {
        // Receives message what=4 with the entered text as obj, followed by empty message 15, each
        // time the user submits.
        this.mHandler = pHandler;
    }

}
