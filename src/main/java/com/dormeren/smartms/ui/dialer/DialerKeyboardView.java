/*
 * Builds a twelve-key dialing pad from one layout and registers itself as the central listener of
 * every key. Each DialerKeyView reaches the DialerKeyListener stored here when it is pressed. The
 * outer listener can be set at any time after construction, because keys read the field on each
 * press instead of keeping their own copy.
 */
package com.dormeren.smartms.ui.dialer;

import app.dialer.DialerCentralKeyListener;
import app.dialer.DialerKeyListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dormeren.smartms.R;

public class DialerKeyboardView extends LinearLayout implements DialerCentralKeyListener {

    /**
     * Keys read this field directly on every press; while it is null, their presses are ignored.
     */
    public DialerKeyListener dialerKeyListener;

    public DialerKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeys();
    }

    public DialerKeyboardView(Context context) {
        super(context);
        initKeys();
    }

    public final void initKeys() {

        // Each key id looked up below must exist in this layout and must be a DialerKeyView, or
        // the setKey calls fail.
        final View keyboardLayout = inflate(getContext(), R.layout.layout_dialer_keyboard, this);

        DialerKeyView keypad1 = keyboardLayout.findViewById(R.id.dialer_key_1);
        // Keys 1, star and hash pass null, so their letter line is hidden. The other keys pass an
        // empty string, which keeps the letter line visible but blank.
        keypad1.setKey("1", null, this);

        DialerKeyView keypad2 = keyboardLayout.findViewById(R.id.dialer_key_2);
        keypad2.setKey("2", "", this);

        DialerKeyView keypad3 = keyboardLayout.findViewById(R.id.dialer_key_3);
        keypad3.setKey("3", "", this);

        DialerKeyView keypad4 = keyboardLayout.findViewById(R.id.dialer_key_4);
        keypad4.setKey("4", "", this);

        DialerKeyView keypad5 = keyboardLayout.findViewById(R.id.dialer_key_5);
        keypad5.setKey("5", "", this);

        DialerKeyView keypad6 = keyboardLayout.findViewById(R.id.dialer_key_6);
        keypad6.setKey("6", "", this);

        DialerKeyView keypad7 = keyboardLayout.findViewById(R.id.dialer_key_7);
        keypad7.setKey("7", "", this);

        DialerKeyView keypad8 = keyboardLayout.findViewById(R.id.dialer_key_8);
        keypad8.setKey("8", "", this);

        DialerKeyView keypad9 = keyboardLayout.findViewById(R.id.dialer_key_9);
        keypad9.setKey("9", "", this);

        DialerKeyView keypadStar = keyboardLayout.findViewById(R.id.dialer_key_star);
        keypadStar.setKey("*", null, this);

        DialerKeyView keypad0 = keyboardLayout.findViewById(R.id.dialer_key_0);
        keypad0.setKey("0", "", this);

        DialerKeyView keypadDiese = keyboardLayout.findViewById(R.id.dialer_key_diese);
        keypadDiese.setKey("#", null, this);

    }

    /**
     * Safe to call after the keys are built, since each key looks up this field again on every
     * press.
     */
    public void setDialerKeyListener(DialerKeyListener dialerKeyListener) {
        this.dialerKeyListener = dialerKeyListener;
    }
}
