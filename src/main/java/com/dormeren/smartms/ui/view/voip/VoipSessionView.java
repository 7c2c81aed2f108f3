/*
 * Fills one row of a VoIP session list: a separator, a "from" line naming the caller or the
 * transferor, the date, the time, and either the call duration or an end-status text.
 * setVoipSession does all of this from the given VoipSessionItem. It resolves names through the
 * messaging, call, contact and account managers and chooses the duration area from the stored
 * message's box type and the session's end status. Each call sets the visibility of the separator,
 * caller line, date and duration on every path, so binding another session leaves no visibility
 * from the previous one.
 */
package com.dormeren.smartms.ui.view.voip;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VoipMessage;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.util.VoipCallUtil;
import base.shared.app.util.DateFormatUtils;
import app.util.StringUtils;

import java.util.Date;

public class VoipSessionView extends LinearLayout {

    public View separatorView;
    public CustomFontTextView dateTextView;
    public CustomFontTextView timeTextView;
    public CustomFontTextView durationTextView;
    public CustomFontTextView callerNameTextView;
    /**
     * Last session passed to setVoipSession; it is null until the first call.
     */
    public VoipSessionItem voipSession;

    public VoipSessionView(@NonNull Context context) {
        this(context, null);
    }

    public VoipSessionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoipSessionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_voip_message_session, this);
        STWLoggerHelper.LOGGER.i(Pair.create("VoipSessionView", "initView"), "VOIP", " voip message session view is displayed ");
        separatorView = findViewById(R.id.view_voip_session_separator);
        dateTextView = findViewById(R.id.voip_session_date);
        timeTextView = findViewById(R.id.voip_session_time);
        durationTextView = findViewById(R.id.voip_session_duration);
        callerNameTextView = findViewById(R.id.voip_session_caller_name);
    }

    @Nullable
    public VoipSessionItem getVoipSession() {
        return voipSession;
    }

    public void setVoipSession(@NonNull VoipSessionItem voipSession, boolean showSeparator) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "setVoipSession"), "VOIP", "setVoipSession");
        this.voipSession = voipSession;
        if (showSeparator) {
            separatorView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the separator's space in the layout.
            separatorView.setVisibility(INVISIBLE);
        }

        // Stays empty when no name is resolved, and an empty name hides the caller line further
        // down.
        String callerVoipName = new String();
        ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(getContext(), voipSession.getThreadId());
        // A missing thread or a thread of type 2 names the session's caller; any other thread
        // names only a transferor.
        if (threadItem == null || threadItem.getThreadType() == 2) {
            STWVCall stwvCall = STWCallManager.getInstance().getCallWithID(this.voipSession.getSessionId());
            String caller = this.voipSession.getCaller();
            // A null caller, or a number with no matching PhoneItem, leaves the name empty.
            if (caller != null) {
                PhoneItem phoneItem = STWContactManager.getInstance().getPhoneByNumber(getContext(), caller);
                if (phoneItem != null) {
                    String phoneNumberConnected = STWAccountSettings.getInstance().getUserPhone(getContext()).getInternationalNumber();
                    String phoneNumberCaller = phoneItem.getInternationalNumber();
                    // When the caller is the signed-in user's own number, the "me" label is used
                    // only if the call is found and its status is not 4. Otherwise the name stays
                    // empty and the caller line is hidden.
                    if (phoneNumberConnected.equals(phoneNumberCaller)) {
                        if (stwvCall != null && stwvCall.getCallStatus() != 4) {
                            callerVoipName = getResources().getString(R.string.voip_message_me_walkie_talkie);
                        }
                    } else {
                        // For another number, the contact's display name is used if the phone
                        // belongs to a contact, else the international number itself.
                        ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
                        if (contactItem != null) {
                            callerVoipName = STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem);
                        } else {
                            callerVoipName = phoneItem.getInternationalNumber();
                        }
                    }
                }
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "getCallerNameForSessionVoip"), "CUSTOM_VIEW", "display the name of transferor when its a transferred session");
            String transferor = voipSession.getCallTransferor();
            PhoneItem phoneItem;
            // Only session type 0 with a non-empty transferor gets a name here. The transferor
            // address is turned into a PhoneItem and shown as the contact's name, or as the raw
            // transferor string when no contact matches.
            if (voipSession.getSessionType() == 0 && !StringUtils.isEmpty(transferor)) {
                phoneItem = VoipCallUtil.getPhoneItemFromAddress(getContext(), transferor);
                ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(MainApplication.getContext(), phoneItem);
                if (contactItem != null) {
                    callerVoipName = STWContactManager.getInstance().getDisplayNameForContactItem(MainApplication.getContext(), contactItem);
                } else {
                    callerVoipName = transferor;
                }
            }
        }

        if (!StringUtils.isEmpty(callerVoipName)) {
            callerNameTextView.setVisibility(VISIBLE);
            // The result is the "from" string, a space, then the name. The same
            // type-0-with-transferor test then swaps in the forwarded-from prefix, whichever
            // branch produced the name.
            String fromValueString = String.format("%s %s", getResources().getString(R.string.voip_message_from_walkie_talkie), callerVoipName);
            if (voipSession.getSessionType() == 0 && !StringUtils.isEmpty(voipSession.getCallTransferor())) {
                fromValueString = String.format("%s %s", getResources().getString(R.string.voip_call_transfer_session_forwarded_from), callerVoipName);
            }
            callerNameTextView.setText(fromValueString);
        } else {
            callerNameTextView.setVisibility(GONE);
        }

        // getReceiveCallTime must hold epoch milliseconds as a decimal string; Long.parseLong
        // throws NumberFormatException on null or non-numeric text.
        String dateString = DateFormatUtils.formatDate(getContext(), new Date(Long.parseLong(voipSession.getReceiveCallTime())));
        STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "updateView"), "VOIP", "date value : " + dateString);

        // The date line is hidden only when formatDate returns exactly the localized "today"
        // string; any other result is shown.
        if (getResources().getString(R.string.global_date_today).equals(dateString)) {
            dateTextView.setVisibility(GONE);
        } else {
            dateTextView.setVisibility(VISIBLE);
            dateTextView.setText(dateString);
        }

        String timeString = DateFormatUtils.formatTime(getContext(), new Date(Long.parseLong(voipSession.getReceiveCallTime())));
        STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "updateView"), "VOIP", "time value : " + timeString);
        timeTextView.setText(timeString);
        // The cast requires the message with this id to be a VoipMessage or null, since another
        // class would throw ClassCastException. A null result falls through to the end-status
        // switch.
        VoipMessage voipMessage = (VoipMessage) STWMessagingManager.getInstance().getMessageById(
                getContext(), voipSession.getMessageId());
        if (voipMessage != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "updateView"), "VOIP", "voipMessage != null");
        }
        // Box types 9, 10, 11 and 17 show no duration. The field turns INVISIBLE, keeping its
        // space, and the time moves to the end side.
        if (voipMessage != null && (voipMessage.getVoipBoxType() == 9
                || voipMessage.getVoipBoxType() == 11
                || voipMessage.getVoipBoxType() == 17
                || voipMessage.getVoipBoxType() == 10)) {
            durationTextView.setVisibility(INVISIBLE);
            timeTextView.setGravity(Gravity.END);
        } else {
            durationTextView.setVisibility(VISIBLE);
            timeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // End statuses 2, 4 and 3 replace the duration with a status text and keep the time
            // centered.
            switch (voipSession.getEndCallStatus()) {
                case 2:
                    STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "updateView"), "VOIP", "Voip Session : End Call Status : UNANSWERING");
                    durationTextView.setText(getResources().getString(R.string.voip_outgoing_end_status_call_unanswering));
                    break;
                case 4:
                    STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "updateView"), "VOIP", "Voip Session : End Call Status : BUSY");
                    durationTextView.setText(getResources().getString(R.string.voip_outgoing_end_status_call_busy));
                    break;
                case 3:
                    STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "updateView"), "VOIP", "Voip Session : End Call Status : DECLINED");
                    durationTextView.setText(getResources().getString(R.string.voip_outgoing_end_status_call_declined));
                    break;
                default:
                    // The session is passed to its own getCallDuration. A non-empty result is
                    // shown in parentheses, so a duration D appears as "(D)".
                    String durationString = voipSession.getCallDuration(voipSession);
                    STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "updateView"), "VOIP", "duration value : " + durationString);
                    if (!StringUtils.isEmpty(durationString)) {
                        durationTextView.setVisibility(VISIBLE);
                        timeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                        durationTextView.setText("(" + durationString + ")");
                    } else if (voipSession.getEndCallStatus() == 9
                            && (StringUtils.isEmpty(voipSession.getEndCallTime()) || Long.valueOf(voipSession.getEndCallTime()) == 0)) {
                        durationTextView.setVisibility(VISIBLE);
                        durationTextView.setText(DateFormatUtils.formatDuration(0L));
                    } else {
                        // Any remaining case hides the duration and moves the time to the end, as
                        // for the box types above.
                        STWLoggerHelper.LOGGER.d(Pair.create("VoipSessionView", "updateView"), "VOIP", " duration empty value ");
                        durationTextView.setVisibility(INVISIBLE);
                        timeTextView.setGravity(Gravity.END);
                    }
                    break;
            }
        }
    }
}
