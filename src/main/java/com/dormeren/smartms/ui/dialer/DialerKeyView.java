/*
 * Renders one dialer key from an inflated layout that shows a main character and an optional
 * letter line. Touches on the inner key frame are passed to onKeyTouch through
 * DialerKeyTouchListener. On a press, the key reads its own displayed text and sends it to the
 * DialerKeyListener held by the keyboard that registered itself through setKey. Both constructors
 * inflate first and attach listeners afterwards, because keyLayout stays null until initView has
 * run.
 */
package com.dormeren.smartms.ui.dialer;

import app.dialer.DialerCentralKeyListener;
import app.dialer.DialerKeyListener;
import app.dialer.DialerKeyLongClickListener;
import app.dialer.DialerKeyTouchListener;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.CustomLinearLayout;

public class DialerKeyView extends LinearLayout {

    public DialerCentralKeyListener dialerCentralKeyListener;
    public CustomLinearLayout keyLayout;
    public TextView letterText;
    public View keyView;
    public TextView keyNumberText;

    /**
     * Reports the click as handled, whatever the superclass call returns.
     */
    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    public DialerKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();

        // Touch and long-click handlers go on the inner frame, not on this view, so presses on the
        // frame are what reach onKeyTouch.
        keyLayout.setOnTouchListener(new DialerKeyTouchListener(this, 0));
        keyLayout.setOnLongClickListener(new DialerKeyLongClickListener(this));
    }

    /**
     * Acts on a press only when a central listener is set, and on a release only when none is set.
     * Any other action, or the opposite combination, does nothing.
     */
    public final void onKeyTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && dialerCentralKeyListener != null) {

            // This is the text setKey last wrote, for example "5" for the five key.
            String keyContent = keyNumberText.getText().toString();
            // the central key listener is the keyboard view holding the key listener
            DialerKeyListener dialerKeyListener = ((DialerKeyboardView) dialerCentralKeyListener).dialerKeyListener;
            // The keyboard's listener is null until setDialerKeyListener is called, and a press
            // made before then is dropped.
            if (dialerKeyListener != null) {
                dialerKeyListener.onDialerKeyDown(keyContent);
            }

            Rect backGroundRect = new Rect(view.getLeft(), view.getTop(), view.getRight(),
                    view.getBottom());
            return;
        }

        // With no central listener the key acts as a plain view and fires its normal click on
        // release.
        if (event.getAction() == MotionEvent.ACTION_UP && dialerCentralKeyListener == null) {

            super.performClick();
        }
    }

    public DialerCentralKeyListener getDialerCentralKeyListener() {
        return dialerCentralKeyListener;
    }

    public void setDialerCentralKeyListener(DialerCentralKeyListener dialerCentralKeyListener) {
        this.dialerCentralKeyListener = dialerCentralKeyListener;
    }

    public DialerKeyView(Context context) {
        super(context);
        initView();

        keyLayout.setOnTouchListener(new DialerKeyTouchListener(this, 0));
        keyLayout.setOnLongClickListener(new DialerKeyLongClickListener(this));
    }

    public final void initView() {
        // Inflating with this as root attaches the layout's views to the key and returns the key
        // itself, so the lookups below search its children.
        keyView = inflate(getContext(), R.layout.layout_dialer_key, this);
        keyLayout = (CustomLinearLayout) keyView.findViewById(R.id.dialer_key_frame);
        letterText = (TextView) keyView.findViewById(R.id.dialer_letter_key);
        keyNumberText = (TextView) keyView.findViewById(R.id.dialer_number_key);
    }

    /**
     * A null letter value hides the letter line but keeps its space, because it uses INVISIBLE
     * rather than GONE. Any non-null value, even an empty one, is shown as given.
     */
    public void setKey(String keychar, String digitLettre, DialerCentralKeyListener dialerCentralKeyListener) {
        this.setDialerCentralKeyListener(dialerCentralKeyListener);

        if (digitLettre == null) {
            letterText.setVisibility(View.INVISIBLE);
            keyView.invalidate();
        } else {
            letterText.setText(digitLettre);
        }
        keyNumberText.setText(keychar);
    }

    public TextView getKeynumber() {
        return keyNumberText;
    }

}
