/*
 * Shows a VoIP message as a header with the last session date, a drop arrow and possibly a caller
 * label, and for messages with more than one call lets the user expand a list of per-session
 * views. setVoipMessage and setVoipSessions both store the message and call updateUI, which
 * redraws the header and folds back any expanded list. Tapping the header loads and sorts the
 * sessions through STWCallManager and DialogHelper, then showVoipSessionList fills
 * sessionsContainer with one VoipSessionView per session. Whether the list is expanded is held
 * only in sessionsContainer's visibility, which the click handler, updateUI and
 * hideVoipSessionList read or reset. initViews must run before the methods that touch views, since
 * they all use the fields it fills.
 */
package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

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
import com.dormeren.smartms.ui.view.voip.VoipSessionView;
import com.teamontherun.R;

import app.common.core.lib.feature.base.data.DialogHelper;
import app.util.VoipCallUtil;
import app.media.DateUtil;
import app.util.StringUtils;

import java.util.Date;
import java.util.List;

public class MessageVoipSessionView extends MessageInfoDetailView {
    /**
     * Holds one VoipSessionView per session while expanded; its visibility, VISIBLE or GONE,
     * serves as the expanded flag that the click handler and updateUI test.
     */
    public LinearLayout sessionsContainer;
    public CustomFontTextView lastSessionDateView;
    public CustomFontTextView callerNameView;
    /**
     * Tappable header holding the date and drop icon; clicks on it toggle the session list, and
     * getCallerNameForVoipMessage may hide it while a matching call is in progress.
     */
    public LinearLayout lastSessionContainer;
    public AppCompatImageView dropIcon;

    public VoipMessage voipMessage;
    /**
     * Sessions of voipMessage in the order returned by DialogHelper.sortVoipSessions; filled only
     * by setVoipSessions and read by addSessionsListViews, so it stays null until setVoipSessions
     * runs.
     */
    public List<VoipSessionItem> voipSessions;

    public MessageVoipSessionView(@NonNull Context context) {
        super(context);
    }

    public MessageVoipSessionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageVoipSessionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initialise views
     */
    @Override
    public void initViews() {
        // Inflates message_voip_session into this view itself, so the findViewById calls below
        // search its own children.
        inflate(getContext(), R.layout.message_voip_session, this);
        sessionsContainer = findViewById(R.id.message_voip_sessions_container);
        lastSessionDateView = findViewById(R.id.message_voip_last_session_date);
        callerNameView = findViewById(R.id.message_voip_session_caller_name);
        // Stays hidden until updateUI finds a message with at most one call, a last session and a
        // non-empty caller name.
        callerNameView.setVisibility(GONE);
        lastSessionContainer = findViewById(R.id.message_voip_last_session_container);
        dropIcon = findViewById(R.id.message_voip_session_drop_icon);
    }

    /**
     * Initialise events
     */
    @Override
    public void initEvent() {
        lastSessionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STWLoggerHelper.LOGGER.i(Pair.create("MessageVoipSessionView", "initEvent"), "CUSTOM_VIEW", "Last session date view is pressed");
                // With no message set, or zero or one call, there is nothing to expand, so the tap
                // is ignored.
                if (getVoipMessage() == null || getVoipMessage().getCallCount() <= 1) {
                    return;
                }
                // The order matters: setVoipSessions loads the list that addSessionsListViews
                // iterates, and its updateUI call runs while the container is still GONE, so the
                // header is redrawn collapsed before showVoipSessionList switches it to the
                // expanded look.
                if (getSessionsContainer().getVisibility() == GONE) {
                    setVoipSessions(getVoipMessage());
                    showVoipSessionList();
                } else {
                    hideVoipSessionList();
                }
            }
        });
    }

    public LinearLayout getSessionsContainer() {
        return sessionsContainer;
    }

    @Nullable
    public VoipMessage getVoipMessage() {
        return voipMessage;
    }

    /**
     * Set voip message to update the voip session view
     *
     * @param voipMessage message to display
     */
    public void setVoipMessage(@NonNull VoipMessage voipMessage) {
        // If the list was expanded, updateUI collapses it and drops its views; voipSessions is not
        // reloaded here, and the next expanding tap reloads it.
        this.voipMessage = voipMessage;
        updateUI();
    }

    /**
     * Set caller text color
     *
     * @param textColor
     */
    public void setTextCallerColor(int textColor) {
        callerNameView.setTextColor(textColor);
        lastSessionDateView.setTextColor(textColor);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Collapses the list and discards its session views, so the view starts collapsed if it is
        // attached again.
        hideVoipSessionList();
    }

    /**
     * Update voip session view
     */
    public final void updateUI() {
        // The header container is made visible before the branches because
        // getCallerNameForVoipMessage, reached only in the collapsed path for a single call, may
        // hide it again, so its visibility is recomputed on each refresh.
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.i(Pair.create("MessageVoipSessionView", "updateUI"), "CUSTOM_VIEW", "Update VoIP session view");

        // The expanded state is folded back here. Like the else branch, this path checks
        // getServerDate for empty; a non-numeric date still makes Long.parseLong throw
        // NumberFormatException.
        lastSessionContainer.setVisibility(VISIBLE);
        if (sessionsContainer.getVisibility() == VISIBLE) {
            sessionsContainer.setVisibility(GONE);
            sessionsContainer.removeAllViews();
            if (!StringUtils.isEmpty(voipMessage.getServerDate())) {
                // The server date string is read as epoch milliseconds and formatted by DateUtil
                // for the header.
                String lastSessionDate = DateUtil.formatDate(getContext(), new Date(Long.parseLong(voipMessage.getServerDate())));
                logger.i(Pair.create("MessageVoipSessionView", "updateUI"), "CUSTOM_VIEW", "Last session date is " + lastSessionDate);
                lastSessionDateView.setText(lastSessionDate);
            } else {
                lastSessionDateView.setText("");
            }

            showDropIconForCountGtOne(R.drawable.ic_arrow_drop_down_icon);
            // In this path the caller label is hidden whatever the call count; only the collapsed
            // branch below can show it.
            callerNameView.setVisibility(GONE);
        } else {
            // Collapsed: more than one call shows only a down arrow and no caller label, e.g.
            // callCount 2; a count of 1 or less shows no arrow and may show who called.
            if (voipMessage != null && voipMessage.getCallCount() > 1) {
                dropIcon.setImageResource(R.drawable.ic_arrow_drop_down_icon);
                callerNameView.setVisibility(GONE);
            } else {
                // Resource id 0 clears the arrow image.
                dropIcon.setImageResource(0);
                // The same last-session lookup runs again inside getCallerNameForVoipMessage,
                // which may also change lastSessionContainer's visibility.
                VoipSessionItem voipSessionItem = STWCallManager.getInstance().getLastVoipSessionByMessageId(getContext(), voipMessage.getId());
                String callerName = getCallerNameForVoipMessage();
                // The label reads as prefix, a space, then the caller text, which may be a contact
                // display name, an international number, the "me" string or a transferor's name;
                // an empty caller hides the label.
                if (voipSessionItem != null && !StringUtils.isEmpty(callerName)) {
                    callerNameView.setVisibility(VISIBLE);
                    String callerMessage = String.format("%s %s", getResources().getString(R.string.voip_message_from_walkie_talkie), callerName);
                    // if its a transferred session display forwarded from ...
                    if (voipSessionItem.getSessionType() == 0 && !StringUtils.isEmpty(voipSessionItem.getCallTransferor())) {
                        callerMessage = String.format("%s %s", getResources().getString(R.string.voip_call_transfer_session_forwarded_from), callerName);
                    }

                    callerNameView.setText(callerMessage);
                } else {
                    callerNameView.setVisibility(GONE);
                }
            }

            // Both collapsed cases end by showing the last session date, and an empty server date
            // blanks the header text.
            if (!StringUtils.isEmpty(voipMessage.getServerDate())) {
                String lastSessionDate = DateUtil.formatDate(getContext(), new Date(Long.parseLong(voipMessage.getServerDate())));
                logger.i(Pair.create("MessageVoipSessionView", "updateUI"), "CUSTOM_VIEW", "Last session date is " + lastSessionDate);
                lastSessionDateView.setText(lastSessionDate);
            } else {
                lastSessionDateView.setText("");
            }
        }
    }

    /**
     * Show voip sessions list
     * <p>
     * If there is a session create views to show them
     */
    private void showVoipSessionList() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        addSessionsListViews();
        sessionsContainer.setVisibility(VISIBLE);

        // The header date is blanked while expanded, because the session views listed below take
        // its place; hideVoipSessionList or updateUI restores it.
        lastSessionDateView.setText("");
        // The up arrow marks the list as foldable, though showDropIconForCountGtOne still clears
        // the icon when the count is one or less.
        showDropIconForCountGtOne(R.drawable.ic_arrow_drop_up_icon);
        logger.d(Pair.create("MessageVoipSessionView", "showVoipSessionList"), "CUSTOM_VIEW", "mSessionsContainer Visibility" + sessionsContainer.getVisibility());
    }

    /**
     * Create a view for each voip session and add it to the sessions container
     */
    private void addSessionsListViews() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("MessageVoipSessionView", "addSessionsListViews"), "CUSTOM_VIEW", "List Size = " + voipSessions.size());
        // Views are appended in the sorted order of voipSessions without clearing first; the
        // container is empty here because each path in this class that hides it also removes its
        // views. With three sessions the second argument is true, true, false.
        for (int index = 0; index < voipSessions.size(); index++) {
            VoipSessionView sessionView = new VoipSessionView(getContext());
            VoipSessionItem sessionItem = voipSessions.get(index);
            // the last session view gets false
            sessionView.setVoipSession(sessionItem, index != voipSessions.size() - 1);
            logger.d(Pair.create("MessageVoipSessionView", "addSessionsListViews"), "CUSTOM_VIEW", "voipSessionItem = " + sessionItem.getCreationCallTime());
            logger.d(Pair.create("MessageVoipSessionView", "addSessionsListViews"), "CUSTOM_VIEW", "voipSessionItem = " + sessionView.getVoipSession().getCreationCallTime());
            sessionsContainer.addView(sessionView);
        }
    }

    /**
     * Hide voip sessions list
     */
    public void hideVoipSessionList() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("MessageVoipSessionView", "hideVoipSessionList"), "CUSTOM_VIEW", "hideVoipSessionList");
        sessionsContainer.setVisibility(GONE);
        // Session views are discarded rather than kept hidden, so the next expansion rebuilds them
        // from a freshly loaded list.
        sessionsContainer.removeAllViews();

        // This guards both null and empty dates, so it is safe to call from onDetachedFromWindow
        // before any message is set.
        if (voipMessage != null && !StringUtils.isEmpty(voipMessage.getServerDate())) {
            String lastSessionDate = DateUtil.formatDate(getContext(), new Date(Long.parseLong(voipMessage.getServerDate())));
            lastSessionDateView.setText(lastSessionDate);
        }
        showDropIconForCountGtOne(R.drawable.ic_arrow_drop_down_icon);
    }

    /**
     * Shows the given arrow only when the message has more than one call: callCount 3 shows
     * dropIconRes, while callCount 1 or no message clears the icon with resource 0.
     */
    private void showDropIconForCountGtOne(int dropIconRes) {
        if (voipMessage != null && voipMessage.getCallCount() > 1) {
            dropIcon.setImageResource(dropIconRes);
        } else {
            dropIcon.setImageResource(0);
        }
    }

    /**
     * Set list of voip sessions
     *
     * @param voipMessage message whose sessions are loaded
     */
    public void setVoipSessions(VoipMessage voipMessage) {
        // Loads every session stored for the message id, orders them with
        // DialogHelper.sortVoipSessions and replaces both voipSessions and voipMessage before
        // updateUI redraws; if the list was open, updateUI collapses it.
        List<VoipSessionItem> allVoipSessionItems = STWCallManager.getInstance().getVoipSessionByVoipMessageId(getContext(), voipMessage.getId());
        STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipSessionView", "setVoipSessions"), "CUSTOM_VIEW", "List Size " + allVoipSessionItems.size());
        this.voipSessions = DialogHelper.sortVoipSessions(allVoipSessionItems);
        this.voipMessage = voipMessage;
        updateUI();
    }

    /**
     * Returns the caller text for the header label, or "" when there is none, and as a side effect
     * may hide or show lastSessionContainer. The thread decides which rule applies: for an unknown
     * thread or thread type 2 it uses the caller of the last session, otherwise the transferor.
     */
    private String getCallerNameForVoipMessage() {
        ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(getContext(), voipMessage.getThreadId());
        VoipSessionItem lastVoipSessionItem = STWCallManager.getInstance().getLastVoipSessionByMessageId(getContext(), voipMessage.getId());
        if (lastVoipSessionItem == null) {
            return "";
        }

        if (threadItem == null || threadItem.getThreadType() == 2) {
            // Get the Current call if it is ongoing
            STWVCall ongoingSTWVCall = STWCallManager.getInstance().getCallWithID(lastVoipSessionItem.getSessionId());
            // The header is hidden only when the session's call is found, its status is not 4 and
            // the message box type is 3 or 7; every other case shows it.
            if (ongoingSTWVCall != null && ongoingSTWVCall.getCallStatus() != 4
                    && (voipMessage.getVoipBoxType() == 3 || voipMessage.getVoipBoxType() == 7)) {
                // hide the last session container (view that contains dateText and dropIcon )
                lastSessionContainer.setVisibility(GONE);
            } else {
                lastSessionContainer.setVisibility(VISIBLE);
            }

            String phoneNumber = lastVoipSessionItem.getCaller();
            String caller = "";
            // A null caller number, or one with no known PhoneItem, leaves the caller empty.
            if (phoneNumber != null) {
                PhoneItem phoneItem = STWContactManager.getInstance().getPhoneByNumber(getContext(), phoneNumber);
                if (phoneItem != null) {
                    PhoneItem userPhoneItem = STWAccountSettings.getInstance().getUserPhone(getContext());
                    if (userPhoneItem.getInternationalNumber().equals(phoneItem.getInternationalNumber())) {
                        // if it's own phone number and the call is running "me" else nothing
                        if (ongoingSTWVCall != null && ongoingSTWVCall.getCallStatus() != 4) {
                            caller = getResources().getString(R.string.voip_message_me_walkie_talkie);
                        }
                    } else {
                        // For someone else's number, the name comes from the matching contact,
                        // falling back to the international number when no contact matches.
                        ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
                        caller = contactItem != null ? STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem) : phoneItem.getInternationalNumber();
                    }
                }
            }
            return caller;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipSessionView", "getCallerNameForSessionVoip"), "CUSTOM_VIEW", "display the name of transferor when its a transferred session");
        String transferor = lastVoipSessionItem.getCallTransferor();
        // if the session is a transferred session we will display the name of transferor
        if (lastVoipSessionItem.getSessionType() == 0 && !StringUtils.isEmpty(transferor)) {
            // The transferor string is resolved to a PhoneItem and then a contact; with no
            // contact, the raw transferor string is returned.
            PhoneItem transferorPhone = VoipCallUtil.getPhoneItem(getContext(), transferor);
            ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), transferorPhone);
            return contactItem != null ? STWContactManager.getInstance().getDisplayNameForContactItem(getContext(), contactItem) : transferor;
        }
        // Reached when the session type is not 0 or the transferor is empty, so there is no caller
        // text.
        return "";
    }
}
