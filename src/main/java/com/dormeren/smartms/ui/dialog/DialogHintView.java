/*
 * Dialog body for choosing between sending a message, calling and push-to-talk. The call manager's
 * permissions are read once at construction, and each disallowed choice is hidden. Each button
 * gets a HintClickListener built with this view and a number, 0, 1 or 2. setSelectedId checks a
 * button from a stored id.
 */
package com.dormeren.smartms.ui.dialog;

import app.dialog.HintClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class DialogHintView extends LinearLayout {

    public final CustomFontTextView walkieTalkieHintText;
    public final RadioButton sendMessageRadioButton;
    public final RadioButton pushToTalkRadioButton;
    public final RadioButton callRadioButton;
    public int selectedId;

    public DialogHintView(Context context) {
        this(context, null);
    }

    public DialogHintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final View hintLayout = inflate(context, R.layout.dialog_pushtotalk_hint, this);

        sendMessageRadioButton = (RadioButton) findViewById(R.id.push_to_talk_send_message);
        callRadioButton = (RadioButton) findViewById(R.id.push_to_talk_call);
        pushToTalkRadioButton = (RadioButton) findViewById(R.id.push_to_talk_hold);
        walkieTalkieHintText = (CustomFontTextView) findViewById(R.id.walkie_talkie_hint_txtv);

        // Numbers handed to the listeners: send message is 0, call is 1, push-to-talk is 2.
        sendMessageRadioButton.setOnClickListener(new HintClickListener(this, 0));
        callRadioButton.setOnClickListener(new HintClickListener(this, 1));
        pushToTalkRadioButton.setOnClickListener(new HintClickListener(this, 2));

        //display radio buttons according to restriction
        final boolean isVoipCallAllowed = STWCallManager.getInstance()
                .isVoipCallAllowed(getContext());
        final boolean isWalkieTalkieAllowed = STWCallManager.getInstance()
                .isWalkieTalkieAllowed(getContext());
        // When calls are not allowed, the walkie-talkie hint text is hidden along with the call
        // button.
        if (!isVoipCallAllowed) {
            callRadioButton.setVisibility(View.GONE);
            walkieTalkieHintText.setVisibility(View.GONE);
        }
        // When push-to-talk is not allowed, its button is hidden and the hint text is replaced. If
        // calls are also disallowed, the hint stays hidden, because only its text changes here.
        if (!isWalkieTalkieAllowed) {
            pushToTalkRadioButton.setVisibility(View.GONE);
            walkieTalkieHintText.setText(R.string.push_to_talk_is_not_allowed);
        }
    }

    /**
     * The style attribute is dropped; this only delegates to the two-argument constructor.
     */
    public DialogHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public RadioButton getCallRadioButton() {
        return callRadioButton;
    }

    public RadioButton getPushToTalkRadioButton() {
        return pushToTalkRadioButton;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public RadioButton getSendMessageRadioButton() {
        return sendMessageRadioButton;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        // Id 1 checks send message, 2 checks call and 3 checks push-to-talk. Other ids are stored
        // but leave the buttons unchanged. A button hidden by the permission checks can still be
        // checked here.
        switch (selectedId) {
            case 1:
                sendMessageRadioButton.setChecked(true);
                break;

            case 2:
                callRadioButton.setChecked(true);
                break;

            case 3:
                pushToTalkRadioButton.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the id only and leaves every radio button unchanged, unlike setSelectedId.
     */
    public void setmSelectedId(int mSelectedId) {
        this.selectedId = mSelectedId;
    }
}
