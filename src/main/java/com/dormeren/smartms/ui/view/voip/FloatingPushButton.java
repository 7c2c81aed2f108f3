/*
 * Draws a floating push-to-talk button whose look follows the floor state passed to
 * setPushButtonState, and keeps it subscribed to the current call only while it is shown.
 * initViews binds the inherited view fields and initListeners attaches touch and session
 * listeners. After that, each state change applied while the view is visible resets the shared
 * views and then turns on only what the new state needs. setCurrentSessionID and
 * onVisibilityChanged move the floor-granted progress subscription between calls and drop it when
 * the view hides, and the shared MainManager active flag is set on connecting and cleared on
 * hiding. The two setPhoneContactSelectedListForPoc overloads fill the inherited memberList and
 * groupList from picked contacts.
 */
package com.dormeren.smartms.ui.view.voip;

import static com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.STATE_CALLING;
import static com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.STATE_DISABLE;
import static com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.STATE_ENABLE;
import static com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.STATE_INIT;
import static com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.STATE_LISTENING;
import static com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.STATE_PENDING;
import static com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.STATE_PUSHED;
import static com.dormeren.smartms.lib.core.network.voip.STWPTTCall.STWVCallFloorState.STATE_RINGING;
import app.theme.ThemeColorKt;

import app.settings.VoipSessionListener;

import logging.LogHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import app.main.MainManager;

import java.util.ArrayList;
import java.util.List;

import text.StringFormatter;

import app.resources.ColorResolver;

/**
 * Relies on BasePushButtonView for the view fields, the session registration and the animation
 * helpers used here; this subclass supplies the layout, the view binding and the drawing of each
 * floor state.
 */
public class FloatingPushButton extends BasePushButtonView {

    /**
     * Kept exactly as passed to the one-argument setter, null included, so the getter returns the
     * caller's own list; the lists derived from it go to memberList and groupList.
     */
    private ArrayList<STWContact> phoneContactSelectedListForPoc;

    public FloatingPushButton(Context context, AttributeSet attrs) {
        // A missing defStyleAttr becomes 0, so every constructor ends in the three-argument one.
        this(context, attrs, 0);
    }

    public FloatingPushButton(Context context) {
        // Construction from code passes null attributes.
        this(context, null);
    }

    public FloatingPushButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayout() {
        // The layout returned here must contain every id bound in initViews, since
        // setPushButtonState uses those views without null checks.
        return R.layout.floating_push_button;
    }

    @Override
    public final void initViews() {
        STWLoggerHelper.LOGGER.i(Pair.create("FloatingPushButton", "initView"), "VOIP", " display push button view ");
        // Every field bound below is used by setPushButtonState without a null check, so binding
        // must finish before any state is set.
        pttButton = findViewById(R.id.pttButton);
        actionButton = findViewById(R.id.actionButton);
        progressBar = findViewById(R.id.progressBar);
        talkIcon = findViewById(R.id.talk_icon);
        pttRingIcon = findViewById(R.id.ptt_ring_icon);
        floatingButton = findViewById(R.id.floating_button);
        pttIcon = findViewById(R.id.ptt_icon);
        queueIcon = findViewById(R.id.queue_icon);
        label = findViewById(R.id.pushButtonLabel);
        queueingLayout = findViewById(R.id.queueing_layout);
        queueingIcon = findViewById(R.id.queueing_icon);
        queueingText = findViewById(R.id.queueing_name);
        // Fetched once after the views are bound and kept in the field, so later state changes
        // reuse the same animation object.
        blinkAnimation = getPTTAnimation();
    }

    @Override
    public final void initListeners() {
        // super runs first; pttButton must already be bound by initViews, or attaching the touch
        // listener fails.
        super.initListeners();
        pttButton.setOnTouchListener(this);
        sessionListener = new VoipSessionListener(this, 3);
    }

    /**
     * Set current session Id
     */
    @Override
    public void setCurrentSessionID(String sessionID) {
        // The old sessionId is read before the field is overwritten, so the floor-progress
        // listener is removed from the call it was added to and this view stops receiving that
        // call's progress.
        STWVCall previousCall = STWCallManager.getInstance().getCallWithID(sessionId);
        // The cast to STWPTTCall is only taken after the type-4 check, as in the other two places
        // in this file that cast.
        if (previousCall != null && previousCall.getCurrentCallType() == 4) {
            ((STWPTTCall) previousCall).unregisterFromFloorGrantedPercentProgressListener(this);
        }
        this.sessionId = sessionID;
        // Session events are registered for the new id before the PTT check, so a non-PTT call
        // still gets session events but no floor-progress listener.
        registerSessionEvents(sessionId);
        STWVCall currentCall = STWCallManager.getInstance().getCallWithID(sessionId);
        // call type 4 is a PTT call
        if (currentCall != null && currentCall.getCurrentCallType() == 4) {
            STWPTTCall callPTT = (STWPTTCall) currentCall;
            callPTT.registerForFloorGrantedPercentProgressListener(this);
            STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP|VOIP_Channel", "register For Floor Granted CountDown Listener");
        }
    }


    /**
     * Set button status
     */
    public void setImageButtonStatus(boolean enabled, boolean selected, boolean pressed) {
        // Both buttons always receive the same three flags, so they always show the same enabled,
        // selected and pressed state.
        pttButton.setEnabled(enabled);
        pttButton.setSelected(selected);
        pttButton.setPressed(pressed);
        actionButton.setEnabled(enabled);
        actionButton.setSelected(selected);
        actionButton.setPressed(pressed);
    }

    /**
     * Set GroupList or Contact List after picking it
     */
    public void setPhoneContactSelectedListForPoc(ArrayList<PhoneItem> selectedMembers, ArrayList<ContactItem> selectedGroup) {
        // memberList receives the ContactItem list and groupList the PhoneItem list, the same
        // pairing the STWContact overload below uses; the references are stored, not copied.
        memberList = selectedGroup;
        groupList = selectedMembers;
    }


    /**
     * 设置长按按钮状态
     */
    @Override
    public void setPushButtonState(int pushButtonNextState) {
        STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "push button old state => " + pushButtonState + " and next state => " + pushButtonNextState);
        // States that arrive while the view is hidden are dropped entirely, so pushButtonState
        // keeps its old value until an update arrives while visible.
        if (getVisibility() == View.VISIBLE) {
            // DISABLE is ignored while connecting, calling or ringing; for example INIT followed
            // by DISABLE leaves the connecting look and the INIT state in place.
            if (((pushButtonState == STATE_INIT || pushButtonState == STATE_CALLING || pushButtonState == STATE_RINGING)) && pushButtonNextState == STATE_DISABLE) {
                STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "ingone this state ");
                return;
            }
            // PUSHED is stored only when the current state is ENABLE, PENDING or RINGING; from any
            // other state pushButtonState keeps its value. Every other next state is stored as
            // given.
            if (pushButtonNextState == STATE_PUSHED) {
                if ((pushButtonState == STATE_ENABLE || pushButtonState == STATE_PENDING || pushButtonState == STATE_RINGING))
                    pushButtonState = STATE_PUSHED;
            } else {
                pushButtonState = pushButtonNextState;
            }
            StringFormatter.appendAndLog(new StringBuilder("mClientCurrentState : "), pushButtonState, STWLoggerHelper.LOGGER, Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP");
            // Reset block: the label text and alignment, the animation and every optional icon go
            // back to a base look, so each case below only turns on what it needs. ENABLE and
            // DISABLE never set text, so they show tap_to_talk.
            label.setText(getResources().getString(R.string.tap_to_talk));
            label.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            floatingButton.clearAnimation();
            floatingButton.setVisibility(GONE);
            pttIcon.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            talkIcon.setVisibility(GONE);
            pttRingIcon.setVisibility(GONE);
            // The base alpha for pttButton is 0.8; only the LISTENING case lowers it, to 0.6.
            pttButton.setAlpha(0.8f);
            // The queueing layout is hidden here, and only the LISTENING case hands sessionId to
            // setPTTQueueingVisibility.
            queueingLayout.setVisibility(GONE);

            // The switch draws pushButtonNextState, while handleAnimationPttButton at the end
            // receives the stored pushButtonState; the two differ only when a PUSHED request was
            // refused above. A value that matches no case leaves the reset look.
            switch (pushButtonNextState) {
                case STATE_INIT:
                    STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "next push button state : STATE_INIT ");
                    setImageButtonStatus(true, false, false);
                    label.setText(getResources().getString(R.string.connecting));
                    queueIcon.setImageResource(R.drawable.shape_push_button);
                    queueIcon.setVisibility(VISIBLE);
                    queueIcon.setAlpha(1.0f);
                    label.setVisibility(VISIBLE);
                    label.setAlpha(1.0f);
                    label.setTextColor(ThemeColorKt.resolveThemeColorOf(getContext(), R.attr.stwTextPrimaryColor, R.color.grey_text_3_color));
                    pttButton.setBackgroundResource(R.drawable.push_button_init);
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_disable);
                    progressBar.setVisibility(GONE);
                    talkIcon.setVisibility(GONE);
                    pttRingIcon.setVisibility(GONE);
                    // Entering INIT marks MainManager active; onVisibilityChanged clears the flag
                    // when the view hides.
                    MainManager.getInstance().active = true;
                    break;
                case STATE_DISABLE:
                    // disable
                    STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "next push button state : STATE_DISABLE ");
                    // Disabled look: both buttons are disabled and the icon and label are dimmed
                    // to half alpha.
                    setImageButtonStatus(false, false, false);
                    queueIcon.setImageResource(R.drawable.shape_push_button);
                    queueIcon.setVisibility(VISIBLE);
                    queueIcon.setAlpha(.5f);
                    label.setVisibility(VISIBLE);
                    label.setAlpha(.5f);
                    label.setTextColor(ThemeColorKt.resolveThemeColorOf(getContext(), R.attr.stwTextPrimaryColor, R.color.grey_text_3_color));
                    pttButton.setBackgroundResource(R.drawable.push_button_disable);
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_disable);
                    break;
                case STATE_ENABLE:
                    // enable
                    STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "next push button state : STATE_ENABLE ");
                    setImageButtonStatus(true, false, false);
                    queueIcon.setImageResource(R.drawable.shape_push_button_enable);
                    queueIcon.setVisibility(VISIBLE);
                    queueIcon.setAlpha(1f);
                    label.setVisibility(VISIBLE);
                    label.setAlpha(1f);
                    label.setTextColor(ThemeColorKt.resolveThemeColorOf(getContext(), R.attr.stwTextPrimaryColor, R.color.grey_text_3_color));
                    pttButton.setBackgroundResource(R.drawable.push_button_enable);
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_enable);
                    break;
                case STATE_PUSHED:
                    // pushed
                    STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "next push button state : STATE_PUSHED ");
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_enable);
                    pttRingIcon.setVisibility(GONE);
                    talkIcon.setVisibility(GONE);
                    // PUSHED is the only state that shows the progress bar. Its label reads
                    // updating in the secondary primary color, and both buttons are flagged as
                    // pressed.
                    progressBar.setVisibility(VISIBLE);
                    setImageButtonStatus(true, false, true);
                    queueIcon.setImageResource(R.drawable.shape_push_button_pushed);
                    queueIcon.setVisibility(VISIBLE);
                    label.setVisibility(VISIBLE);
                    label.setText(getResources().getString(R.string.updating));
                    label.setAlpha(1f);
                    queueIcon.setAlpha(1f);
                    label.setTextColor(ThemeColorKt.resolveThemeColorOf(getContext(), R.attr.icPrimaryColorSecondary, R.color.main_color_1));
                    pttButton.setBackgroundResource(R.drawable.push_button_pushed);
                    break;
                case STATE_PENDING:
                    // pending
                    STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "next push button state : STATE_PENDING ");
                    // PENDING and RINGING share the ringing button background but differ in icons
                    // and colors: only PENDING shows both the talk icon and the ring icon.
                    setImageButtonStatus(true, false, false);
                    queueIcon.setImageResource(R.drawable.shape_push_button_pending);
                    queueIcon.setVisibility(VISIBLE);
                    queueIcon.setAlpha(1f);
                    label.setVisibility(VISIBLE);
                    label.setText(getResources().getString(R.string.pending));
                    label.setAlpha(1f);
                    label.setTextColor(ColorResolver.resolveColor(getContext(), R.color.main_color_4));
                    pttButton.setBackgroundResource(R.drawable.push_button_ringing);
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_ringing);
                    talkIcon.setVisibility(VISIBLE);
                    talkIcon.setBackgroundResource(R.drawable.shape_talk_icon);
                    pttRingIcon.setVisibility(VISIBLE);
                    pttRingIcon.setBackgroundResource(R.drawable.shape_ptt_ring_icon);
                    progressBar.setVisibility(GONE);
                    break;
                case STATE_RINGING:
                    // ringing
                    STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "next push button state : STATE_RINGING ");
                    setImageButtonStatus(true, false, false);
                    queueIcon.setImageResource(R.drawable.shape_push_button_calling);
                    queueIcon.setVisibility(VISIBLE);
                    queueIcon.setAlpha(1f);
                    label.setVisibility(VISIBLE);
                    label.setText(getResources().getString(R.string.ringing));
                    label.setAlpha(1f);
                    label.setTextColor(ColorResolver.resolveColor(getContext(), R.color.main_color_8));
                    pttButton.setBackgroundResource(R.drawable.push_button_ringing);
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_transferred);
                    talkIcon.setVisibility(VISIBLE);
                    talkIcon.setBackgroundResource(R.drawable.shape_talking_icon);
                    pttRingIcon.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    break;
                case STATE_CALLING:
                    // calling
                    STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "next push button state : STATE_CALLING ");
                    // CALLING draws the same as RINGING except for the label text.
                    setImageButtonStatus(true, false, false);
                    queueIcon.setImageResource(R.drawable.shape_push_button_calling);
                    queueIcon.setVisibility(VISIBLE);
                    queueIcon.setAlpha(1f);
                    label.setVisibility(VISIBLE);
                    label.setText(getResources().getString(R.string.calling));
                    label.setAlpha(1f);
                    label.setTextColor(ColorResolver.resolveColor(getContext(), R.color.main_color_8));
                    pttButton.setBackgroundResource(R.drawable.push_button_ringing);
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_transferred);
                    talkIcon.setVisibility(VISIBLE);
                    talkIcon.setBackgroundResource(R.drawable.shape_talking_icon);
                    pttRingIcon.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    break;
                case STATE_LISTENING:
                    // Listening
                    STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "next push button state : STATE_LISTENING ");
                    // LISTENING sets pttButton's flags directly and leaves actionButton's flags as
                    // the previous state left them. The button is marked selected, the label is
                    // hidden, and the floating button is shown with this view as its touch
                    // listener.
                    pttButton.setEnabled(true);
                    pttButton.setSelected(true);
                    pttButton.setPressed(false);
                    queueIcon.setVisibility(GONE);
                    pttIcon.setVisibility(VISIBLE);
                    floatingButton.setVisibility(VISIBLE);
                    floatingButton.setOnTouchListener(this);
                    pttButton.setAlpha(.6f);
                    label.setVisibility(GONE);
                    applyPushButtonAnimation();
                    pttButton.setBackgroundResource(R.drawable.push_button_talking);
                    actionButton.setBackgroundResource(R.drawable.voip_action_button_in_ptt);
                    setPTTQueueingVisibility(sessionId);
                    break;
            }
            // The animation is chosen from the stored state after drawing, so a refused PUSHED
            // request animates according to the state that was kept.
            handleAnimationPttButton(pushButtonState);
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "setPushButtonState"), "VOIP", "Floating in not visible ignore sate ");
        }
    }


    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogHelper.logValue("visibility  =  ", visibility, STWLoggerHelper.LOGGER, Pair.create("FloatingPushButton", "onVisibilityChanged"), "MESSAGE");
        // Hidden or gone: the active flag is cleared and both the session events and the
        // floor-progress listener are dropped, so no updates reach a view that setPushButtonState
        // would ignore anyway.
        if (visibility == INVISIBLE || visibility == GONE) {
            MainManager.getInstance().active = false;
            unregisterSessionEvents();
            STWVCall currentCall = STWCallManager.getInstance().getCallWithID(sessionId);
            // call type 4 is a PTT call
            if (currentCall != null && currentCall.getCurrentCallType() == 4) {
                STWPTTCall callPTT = (STWPTTCall) currentCall;
                callPTT.unregisterFromFloorGrantedPercentProgressListener(this);
                STWLoggerHelper.LOGGER.d(Pair.create("FloatingPushButton", "onVisibilityChanged"), "VOIP|VOIP_Channel", "unregister For Floor Granted CountDown Listener");
            }
        } else if (visibility == VISIBLE && !registered) {
            registerSessionEvents(sessionId);
            STWVCall currentCall = STWCallManager.getInstance().getCallWithID(sessionId);
            // call type 4 is a PTT call
            if (currentCall != null && currentCall.getCurrentCallType() == 4) {
                ((STWPTTCall) currentCall).registerForFloorGrantedPercentProgressListener(this);
            }
        }
    }


    /** The contact list last given to setPhoneContactSelectedListForPoc(ArrayList), null before. */
    public ArrayList<STWContact> getPhoneContactSelectedListForPoc() {
        return phoneContactSelectedListForPoc;
    }

    /**
     * Stores the caller's list as given, then rebuilds memberList and groupList from it; a null or
     * empty list gives two new empty lists, so neither field is left null.
     */
    public void setPhoneContactSelectedListForPoc(ArrayList<STWContact> selectedContacts) {
        phoneContactSelectedListForPoc = selectedContacts;
        if (selectedContacts != null && !selectedContacts.isEmpty()) {
            ArrayList<PhoneItem> allSelectedMembers = new ArrayList<>();
            ArrayList<ContactItem> allSelectedGroups = new ArrayList<>();
            for (STWContact stwContact : selectedContacts) {
                // Null contacts, null ids and ids that resolve to no ContactItem are all skipped
                // without notice.
                if (stwContact != null && stwContact.getContactId() != null) {
                    ContactItem contactItem = STWContactManager.getInstance().getContactById(getContext(), stwContact.getContactId().toString());
                    if (contactItem == null) continue;
                    // Groups are kept whole; a person contributes only the first phone the lookup
                    // returns.
                    if (contactItem.isGroup()) {
                        allSelectedGroups.add(contactItem);
                    } else {
                        List<PhoneItem> phoneItemList = STWContactManager.getInstance().getContactPhones(getContext(), contactItem);
                        // A contact whose phone lookup returns null or an empty list is skipped.
                        if (phoneItemList == null || phoneItemList.isEmpty()) continue;
                        allSelectedMembers.add(phoneItemList.get(0));
                    }
                }
            }
            // Example: the input group G, then person P with phones a and b, then null, gives
            // memberList [G] and groupList [a]. As in the two-list overload, groups go to
            // memberList and phones to groupList.
            memberList = allSelectedGroups;
            groupList = allSelectedMembers;
        } else {
            memberList = new ArrayList<>();
            groupList = new ArrayList<>();
        }
    }
}
