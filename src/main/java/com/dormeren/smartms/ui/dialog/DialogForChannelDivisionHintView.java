/*
 * Dialog body with three radio choices for channel division. Each button gets a
 * ChannelDivisionHintClickListener built with this view and a number, 0, 1 or 2. setSelectedId
 * checks a button from a stored id, and setmSelectedId stores an id without touching any button.
 */
package com.dormeren.smartms.ui.dialog;

import app.dialog.ChannelDivisionHintClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dormeren.smartms.R;

public class DialogForChannelDivisionHintView extends LinearLayout {

    public static final int DEFAULT_ID = 0;

    public final RadioButton channelDivisionOffRadioButton;
    public final RadioButton partiallyDividedRadioButton;
    public final RadioButton channelAlwaysDividedRadioButton;
    /**
     * Starts at 0, the default for an int field, until one of the setters runs.
     */
    public int selectedId;

    public DialogForChannelDivisionHintView(Context context) {
        this(context, null);
    }


    public DialogForChannelDivisionHintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final View hintLayout = inflate(context, R.layout.dialog_channel_division_hint, this);

        channelDivisionOffRadioButton = (RadioButton) findViewById(R.id.channel_division_off_option);
        channelAlwaysDividedRadioButton = (RadioButton) findViewById(R.id.channel_always_on_option);
        partiallyDividedRadioButton = (RadioButton) findViewById(R.id.channel_partially_divided_option);

        // Numbers handed to the listeners: off is 0, always divided is 1, partially divided is 2.
        channelDivisionOffRadioButton.setOnClickListener(new ChannelDivisionHintClickListener(this, 0));
        channelAlwaysDividedRadioButton.setOnClickListener(new ChannelDivisionHintClickListener(this, 1));
        partiallyDividedRadioButton.setOnClickListener(new ChannelDivisionHintClickListener(this, 2));
    }

    public DialogForChannelDivisionHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public RadioButton getChannelAlwaysDividedRadioButton() {
        return channelAlwaysDividedRadioButton;
    }

    public RadioButton getChannelDivisionOffRadioButton() {
        return channelDivisionOffRadioButton;
    }

    public RadioButton getPartiallyDividedRadioButton() {
        return partiallyDividedRadioButton;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        // Id 1 checks off, 2 checks always divided and 3 checks partially divided. Any other id, 0
        // included, is still stored but leaves the buttons as they are. No other button is
        // unchecked here.
        switch (selectedId) {
            case 1:
                channelDivisionOffRadioButton.setChecked(true);
                break;

            case 2:
                channelAlwaysDividedRadioButton.setChecked(true);
                break;

            case 3:
                partiallyDividedRadioButton.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the id only, without changing any radio button, unlike setSelectedId.
     */
    public void setmSelectedId(int mSelectedId) {
        this.selectedId = mSelectedId;
    }
}
