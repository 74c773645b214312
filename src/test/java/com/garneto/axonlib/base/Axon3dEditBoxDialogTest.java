/*
 * Drives the engine's edit-box dialog inside Robolectric. Each test opens it over a started game
 * with the preset text "Hero" and checks the input type and IME options that its mode, flag and
 * return type produce. It then triggers one way of finishing the edit. The dialog reports through
 * a main-looper handler whose messages are recorded in mHeard as the message code followed by its
 * object, so every assertion on mHeard reads the sequence the dialog sent.
 */
package com.garneto.axonlib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garneto.axonlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.Engine;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class Axon3dEditBoxDialogTest {
    /**
     * Entries are "what" or "what obj"; a message with a null obj is recorded as the bare code, as
     * with "15".
     */
    private final List<String> mHeard = new ArrayList<String>();
    private AxonBaseActivity mGame;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Engine.reset();
        mGame = Engine.startGame();
    }

    /** Opens the engine's edit box over the game with "Hero" preset; the handler notes what it sends. */
    private Axon3dEditBoxDialog open(int aMode, int aFlag, int aReturnType, int aMaxLength) {
        Axon3dEditBoxDialog dialog = new Axon3dEditBoxDialog(mGame, "Name", "Hero", aMode, aFlag, aReturnType, aMaxLength, 0);
        dialog.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMessage) {
                mHeard.add(aMessage.what + (aMessage.obj == null ? "" : " " + aMessage.obj));
            }
        });
        dialog.show();
        // Advances the main looper clock by 200 ms so tasks the dialog posts with a delay during
        // show have run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return dialog;
    }

    @Test
    public void theFocusButtonSendsTheTextThenCloses() {
        // Mode 1, flag 2, return type 1 and a maximum length of 5; the assertions below pin the
        // input type and IME action these settings give.
        Axon3dEditBoxDialog dialog = open(1, 2, 1, 5);
        EditText edit = dialog.findViewById(R.id.edittext);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                edit.getInputType());
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE, edit.getImeOptions());
        // The cursor starts after the four characters of the preset text.
        assertEquals(4, edit.getSelectionStart());
        // Appending three characters to the four of "Hero" would make seven, but the limit of 5
        // keeps only "Hero1".
        edit.append("123");
        assertEquals("Hero1", edit.getText().toString());

        dialog.findViewById(R.id.focusbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the focus button sends the edited text under code 4, then code 15 with no
        // object, and the dialog is closed afterwards.
        assertEquals(Arrays.asList("4 Hero1", "15"), mHeard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEditorActionSendsTheTextAndBackCloses() {
        Axon3dEditBoxDialog dialog = open(6, 1, 2, 0);
        EditText edit = dialog.findViewById(R.id.edittext);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, edit.getInputType());
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND, edit.getImeOptions());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("4 Hero", "15"), mHeard);
        assertFalse(dialog.isShowing());

        // A second dialog with every setting 0 is closed with the back key; the list still holding
        // only the two earlier entries shows that back sends nothing.
        dialog = open(0, 0, 0, 0);
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, mHeard.size());
    }

    @Test
    public void aKeyboardEnterSendsOnceAndANumberPasswordStaysANumberPassword() {
        Axon3dEditBoxDialog dialog = open(2, 0, 0, 0);
        EditText edit = dialog.findViewById(R.id.edittext);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                edit.getInputType());
        // A full Enter press, key down then key up, must still yield a single text message and one
        // code 15.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("4 Hero", "15"), mHeard);
    }
}
