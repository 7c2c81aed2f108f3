/*
 * A list row for one push-to-talk group channel: it binds a VoipChannelItem to the inflated child
 * views and redraws them from the live call that STWCallManager holds for the row.
 * setSessionHolderId has to run before setChannelItem, because setChannelItem,
 * updateActiveBackground, computePriority and displayCurrentState all read currentSessionID.
 * setChannelItem picks one of two layouts. The multi-channel layout starts a 2 s refresh timer and
 * calls displayCurrentState; the plain layout stops the timer and hides the live-call widgets.
 * displayCurrentState walks a fixed cascade of call conditions to set the info text, colors and
 * push button, then updates last-speaker info, background and participant count.
 */
package com.dormeren.smartms.ui.view.channel;

import app.config7.AppConfig;
import app.oidc.DelayedActionTask;
import app.process.util.ProcessQueryHelper;
import app.settings.VoipSessionListener;
import app.util.CommonUtil;
import app.util.ContactUtil;
import app.util.DateUtils2;
import app.util.FontUtil;
import app.util.StringUtils;
import app.util.VoipCallUtil;

import channel.listeners.ChannelActionType;
import channel.listeners.ChannelFloorControlListener;
import channel.listeners.ChannelItemViewHandler;
import channel.listeners.ChannelParticipantListener;

import app.resources.ColorResolver;
import logging.LogHelper;
import com.dormeren.smartms.voip.call.Participant;
import text.StringFormatter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager;
import com.dormeren.smartms.ui.activity.MainActivity;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.SwSwitch;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.voip.McpttPushButton;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import preferences.PreferenceHelper;

import app.util.debug.ValueMappers;

/**
 * Inflates its layout into itself. Every view field marked final is resolved once in the
 * constructor and never reassigned.
 */
public class ChannelItemView extends RelativeLayout {

    /**
     * Multi-channel level that means no priority; refreshPriorityLevel hides the level label for
     * it.
     */
    public final static int DEFAULT_LEVEL = 0;

    public final BezelImageView channelIcon;
    public final BezelImageView channelIconContactTalking;
    public final CustomFontTextView titleText;
    public final SwSwitch toggleSwitch;
    public final CustomFontTextView infoText;
    public final CustomFontTextView timeText;
    public final CustomFontTextView priorityLevelText;
    public final CustomFontTextView participantCountText;
    public final ImageView externalChannelIcon;
    public final CustomFontTextView lastFloorTimeText;
    public final LinearLayout backgroundLayout;
    public final View separatorView;
    public final McpttPushButton pushButtonView;
    public final RelativeLayout pttContainer;
    public final TextView configuredPttButton;
    public final AutoReconnectView autoReconnectView;
    /**
     * Null whenever no refresh is scheduled; startRefreshTimer and stopRefreshTimer use that null
     * as the running flag.
     */
    public Timer refreshTimer;
    /**
     * Full call id as STWCallManager knows it, such as "group:42"; computePriority strips the
     * "group:" prefix to get the group id.
     */
    public String currentSessionID;
    /**
     * Guards the unregister in onDetachedFromWindow, so it runs only while this flag is true and
     * is cleared right after.
     */
    public boolean registeredForEvents;
    public VoipSessionListener sessionListener;
    public ChannelParticipantListener callListener;
    public ChannelFloorControlListener participantListener;
    public String groupName = "";
    /**
     * FIFO queue of participant events: the action type paired with (participant address, user
     * profile type). setDelayedInfo adds entries only while nobody is talking, and duplicates are
     * kept.
     */
    public final LinkedList<Pair<ChannelActionType, Pair<String, Integer>>> delayedInfos = new LinkedList<>();
    public final ChannelItemViewHandler infoTimerHandler = new ChannelItemViewHandler(this);
    /**
     * Set true by setDelayedInfo when an entry is queued; setDelayedInfo(boolean) is its only
     * setter.
     */
    public boolean hasDelayedInfo = false;

    /**
     * One listener instance is reused so it can be detached and re-attached around programmatic
     * setChecked calls.
     */
    public final ChannelItemSwitchListener switchListener = new ChannelItemSwitchListener(this);

    public VoipChannelItem channelItem;

    public ChannelItemView(Context context) {
        this(context, null);
    }

    public ChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the row layout with this view as parent, so the findViewById calls below search
        // the inflated children.
        View view = inflate(getContext(), 2131558587, this);
        FontUtil.applyCustomFonts(getContext(), view);
        channelIcon = (BezelImageView) findViewById(R.id.group_icon);
        titleText = (CustomFontTextView) findViewById(R.id.group_title);
        timeText = (CustomFontTextView) findViewById(R.id.group_time);
        toggleSwitch = (SwSwitch) findViewById(R.id.push_onoff_switch);
        pushButtonView = view.findViewById(R.id.channel_push_button);
        pttContainer = view.findViewById(R.id.ptt_options_container);
        infoText = view.findViewById(R.id.info_text);
        channelIconContactTalking = (BezelImageView) findViewById(R.id.group_icon_contact_talking);
        backgroundLayout = (LinearLayout) findViewById(R.id.channel_item_layout);
        separatorView = findViewById(R.id.switch_separator_view);
        participantCountText = view.findViewById(R.id.channel_participant_number);
        priorityLevelText = view.findViewById(R.id.priority_level_text);
        autoReconnectView = view.findViewById(R.id.auto_reconnect);
        configuredPttButton = view.findViewById(R.id.configured_ptt_button);
        externalChannelIcon = view.findViewById(R.id.external_channel_icon);
        lastFloorTimeText = view.findViewById(R.id.last_floor_time_text);


        // These fields have no initializer and are still null here, so each listener is created
        // once per view and bound to it.
        if (sessionListener == null) {
            sessionListener = new VoipSessionListener(this, 1);
        }
        if (callListener == null) {
            callListener = new ChannelParticipantListener(this);
        }
        if (participantListener == null) {
            participantListener = new ChannelFloorControlListener(this);
        }

        toggleSwitch.setOnCheckedChangeWithTouchedListener(switchListener);

        // currentSessionID is still null during construction; setSessionHolderId later passes the
        // real id to the button.
        if (pushButtonView != null) {
            pushButtonView.setCurrentSessionID(currentSessionID);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the refresh timer cancelled on detach, under the same condition as setChannelItem.
        if (refreshTimer == null && channelItem != null && channelItem.getActiveChannel() == 1
                && STWCallManager.getInstance().isMultiChannelAllowed(getContext())) {
            // Same lookup key as setChannelItem: "group:" plus the channel session id.
            STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID("group:" + channelItem.getChannelSessionId());
            if (sessionHolder != null && sessionHolder.getCallStatus() != 4) {
                startRefreshTimer();
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters all three listeners in one call, then stops the timer so no refresh ticks
        // run for a detached view.
        if (registeredForEvents) {
            STWCallManager.getInstance().unregisterForSessionEvents(null, sessionListener, callListener, participantListener);
            registeredForEvents = false;
        }
        stopRefreshTimer();
    }

    /** Starts the refresh timer unless it runs: DelayedActionTask at once, then every 2 s. */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new DelayedActionTask(this, 1), 0,
                    TimeUnit.SECONDS.toMillis(2));
        }
    }

    /** Cancels the refresh timer, if any, so that a later start makes a fresh one. */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // purge drops cancelled tasks and cancel ends the timer thread. Nulling the field lets
            // startRefreshTimer build a new Timer, since a cancelled java.util.Timer cannot
            // schedule again.
            refreshTimer.purge();
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Both getters return the same bound item, which is null until setChannelItem receives a
     * non-null one.
     */
    public VoipChannelItem getChannelItem() {
        return channelItem;
    }

    public VoipChannelItem getVoipChannelItem() {
        return channelItem;
    }

    /**
     * Rebinds the row. Callers must set the session id first, because updateActiveBackground calls
     * equals on currentSessionID.
     */
    public void setChannelItem(VoipChannelItem channelItem) {
        if (channelItem == null) {
            STWLoggerHelper.LOGGER.e(Pair.create("ChannelItemView", "setChannelItem"), "VOIP|VOIP_Channel", "setChannelItem : voipChannelItem is null!");
            return;
        } else {
            // The item is stored before the contact checks. It therefore stays bound even when a
            // lookup below fails and the method returns with the views unchanged.
            this.channelItem = channelItem;
        }

        // The channel is matched to its group contact by session id as a string; the title,
        // auto-connect flag and PTT button label all come from this contact.
        ContactItem contactItem = STWContactManager.getInstance().getContactByGroupId(getContext(), String.valueOf(channelItem.getChannelSessionId()));

        if (contactItem == null) {
            STWLoggerHelper.LOGGER.e(Pair.create("ChannelItemView", "setChannelItem"), "VOIP|VOIP_Channel", "setChannelItem : contactItem (retrived by ChannelSessionId) is null!");
            return;
        } else if (!contactItem.isGroup()) {
            STWLoggerHelper.LOGGER.e(Pair.create("ChannelItemView", "setChannelItem"), "VOIP|VOIP_Channel", "setChannelItem : contactItem (retrived by ChannelSessionId) is not a group contact!");
            return;
        }

        final boolean isMultiChannelEnabled = STWCallManager.getInstance().isMultiChannelAllowed(getContext());

        // Update UI
        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID("group:" + channelItem.getChannelSessionId());
        // Runs before the layout branch, so the level label reflects the call state on either
        // layout.
        refreshPriorityLevel();
        // The live layout needs all four of these: active channel flag equal to 1, multi-channel
        // allowed, a call under "group:<id>", and a call status other than 4. Any miss takes the
        // plain branch.
        if (channelItem.getActiveChannel() == 1 && isMultiChannelEnabled && sessionHolder != null && sessionHolder.getCallStatus() != 4) {
            STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "setChannelItem"), "VOIP|VOIP_Channel", "setChannelItem : mcptt mode and channel is active");
            // This boolean resource selects the simple layout variant, which shows the PTT
            // container and the fixed channel icon instead of the push button and info text.
            final boolean isSimpleLayout = getContext().getResources().getBoolean(2131034178);
            // The timer is created once and reused across rebinds; it fires DelayedActionTask
            // immediately and then every 2000 ms (TimeUnit.SECONDS.toMillis(2)) until the
            // non-MCPTT branch or a detach cancels it (an attach starts it again).
            startRefreshTimer();

            if (!isSimpleLayout) {
                pushButtonView.setVisibility(VISIBLE);
                infoText.setVisibility(VISIBLE);
                timeText.setVisibility(GONE);
                pttContainer.setVisibility(View.GONE);
            } else {
                pttContainer.setVisibility(View.VISIBLE);
                channelIcon.setImageResource(2131231454);

            }

            // Fills the info text, push button, icons and participant count from the live call
            // now.
            displayCurrentState();

        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "setChannelItem"), "VOIP|VOIP_Channel", "setChannelItem : not mcptt mode ");
            // Stops any timer left from an earlier active binding, so a rebound row does not keep
            // refreshing.
            stopRefreshTimer();
            pushButtonView.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            autoReconnectView.setVisibility(View.GONE);
            channelIconContactTalking.setVisibility(View.GONE);
            lastFloorTimeText.setVisibility(View.GONE);
            participantCountText.setVisibility(View.GONE);
            pttContainer.setVisibility(View.VISIBLE);

            final boolean isSimpleLayout = getContext().getResources().getBoolean(2131034178);
            if (!isSimpleLayout) {
                timeText.setVisibility(VISIBLE);
            }
            // Resets to the inactive color set, since an earlier binding may have left the talking
            // colors on.
            updateTextColors(false);
            channelIcon.setImageResource(2131231454);
        }

        // Group name
        groupName = contactItem.getGroupName();
        if (!StringUtils.isEmpty(groupName)) {
            titleText.setText(groupName);
        } else {
            titleText.setText("");
        }

        // Show External Icon in case the group is linked to external group
        if (STWCallManager.getInstance().isChannelLinkedToExternalChannel(getContext(), currentSessionID)) {
            externalChannelIcon.setVisibility(View.VISIBLE);
        } else {
            externalChannelIcon.setVisibility(View.GONE);
        }

        // Date
        final boolean isSimpleLayout = getContext().getResources().getBoolean(2131034178);
        if (!isSimpleLayout) {
            // The stored date must be a numeric string of epoch milliseconds; an empty or
            // non-numeric value clears the time text.
            if (!StringUtils.isEmpty(channelItem.getLastActivationStartDate()) && StringUtils.isNumeric(channelItem.getLastActivationStartDate())) {
                timeText.setText(DateUtils2.formatDateTime(getContext(), new Date(Long.parseLong(channelItem.getLastActivationStartDate())), false));
            } else {
                timeText.setText("");
            }
        }

        // The switch is checked only when the channel is active and its call has status 3; every
        // other case unchecks it.
        if (channelItem.getActiveChannel() == 1) {
            if (sessionHolder != null) {
                if (sessionHolder.getCallStatus() == 3) {
                    if (pushButtonView.getPushButtonState() != 2) {
                        // The listener is removed around setChecked so this programmatic change is
                        // not reported as a user toggle, then put back.
                        toggleSwitch.setOnCheckedChangeWithTouchedListener(null);
                        toggleSwitch.setChecked(true);
                        toggleSwitch.setOnCheckedChangeWithTouchedListener(switchListener);
                    } else {
                        // When the push button state is 2, the listener is not restored in this
                        // branch. Toggles then get no callback until a later rebind re-attaches
                        // it.
                        toggleSwitch.setOnCheckedChangeWithTouchedListener(null);
                        toggleSwitch.setChecked(true);
                    }
                } else {
                    toggleSwitch.setOnCheckedChangeWithTouchedListener(null);
                    toggleSwitch.setChecked(false);
                    toggleSwitch.setOnCheckedChangeWithTouchedListener(switchListener);
                }

            } else {
                toggleSwitch.setOnCheckedChangeWithTouchedListener(null);
                toggleSwitch.setChecked(false);
                toggleSwitch.setOnCheckedChangeWithTouchedListener(switchListener);
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "setChannelItem"), "VOIP|VOIP_Channel", "VoipChannelItem is inactive");
            toggleSwitch.setOnCheckedChangeWithTouchedListener(null);
            toggleSwitch.setChecked(false);
            // An inactive channel hides the level label even if refreshPriorityLevel showed it
            // above.
            getPriorityLevelTextView().setVisibility(GONE);
            toggleSwitch.setOnCheckedChangeWithTouchedListener(switchListener);
        }

        // Display switch push or not
        boolean isChannelAutoConnection = true;
        if (this.channelItem == null) {
            STWLoggerHelper.LOGGER.e(Pair.create("ChannelItemView", "isChannelAutoConnection"), "VOIP|VOIP_Channel",
                    "isChannelAutoConnection : voipChannelItem is null!");
            isChannelAutoConnection = false;
        } else {
            String channelSessionID = String.valueOf(this.channelItem.getChannelSessionId());
            ContactItem groupContact;
            if (!STWCallManager.getInstance().isMultiChannelAllowed(getContext())
                    || (groupContact = STWContactManager.getInstance().getContactByGroupId(getContext(), channelSessionID)) == null
                    || !groupContact.isGroupAutomaticConnection()) {
                isChannelAutoConnection = false;
            }
            LogHelper.logValue("isChannelAutoConnection = ", isChannelAutoConnection, STWLoggerHelper.LOGGER,
                    Pair.create("ChannelItemView", "isChannelAutoConnection"), "VOIP|VOIP_Channel");
        }
        if (isChannelAutoConnection) {
            // if channel is automatic Connection
            toggleSwitch.setVisibility(INVISIBLE);
            separatorView.setVisibility(INVISIBLE);
        } else {
            toggleSwitch.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        }

        // Update background

        updateActiveBackground();


        String groupId = String.valueOf(contactItem.getGroupId());
        // Hidden first, so a row no longer mapped to a hardware PTT button loses its label.
        configuredPttButton.setVisibility(GONE);
        // Labels show only while STWBLEManager reports its device connected. Button one is checked
        // first, so a group set on both keys shows the first label.
        if (STWBLEManager.getInstance().isAinaDeviceConnected()) {
            String pttOneChannel = PreferenceHelper.getPreferences(getContext()).getString("settingPttOneChannel", "");
            String pttTwoChannel = PreferenceHelper.getPreferences(getContext()).getString("settingPttTwoChannel", "");
            if (!StringUtils.isEmpty(pttOneChannel) && pttOneChannel.equals(groupId)) {
                configuredPttButton.setVisibility(VISIBLE);
                configuredPttButton.setText(2132018911);
            } else if (!StringUtils.isEmpty(pttTwoChannel) && pttTwoChannel.equals(groupId)) {
                configuredPttButton.setVisibility(VISIBLE);
                configuredPttButton.setText(2132018912);
            }
        }

    }

    /**
     * Shows who last held the floor and when, next to the channel icon, unless someone is talking
     * now or the last owner was this account.
     */
    public final void updatePreviousFloorOwnerInfo(STWPTTCall call) {

        String previousFloorOwnerNumber = null;
        Long lastFloorReleaseTime = null;

        String previousFloorOwnerPhoneNumberFormatted = null;
        final Pair<String, Long> previousFloorOwnerAndReleaseTimeStamp = call.getPreviousFloorOwnerAndReleaseTimeStamp();
        // Without this pair, owner and release time both stay null and the views are hidden below.
        if (previousFloorOwnerAndReleaseTimeStamp != null) {
            previousFloorOwnerNumber = previousFloorOwnerAndReleaseTimeStamp.first;
            lastFloorReleaseTime = previousFloorOwnerAndReleaseTimeStamp.second;
        }

        Pair<String, Integer> previousFloorOwnerInfoProfile = call.getPreviousFloorOwnerNameAndType();

        // 4 is the fallback when no profile is known. It matches no branch below, so the formatted
        // number stays null and the last-speaker views get hidden.
        int correspondentProfileType = 4;
        if (previousFloorOwnerInfoProfile != null) {
            correspondentProfileType = previousFloorOwnerInfoProfile.second;
        }

        // With no previous owner, the formatted number stays null, which leads to the hide path
        // below.
        if (StringUtils.isEmpty(previousFloorOwnerNumber)) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "getParticipantNameOrInternationalPhoneNumber"),
                    "MESSAGE", "participantMsisdn is empty");
        } else if (correspondentProfileType == 1) {
            // strip the domain part and the international prefix
            if (previousFloorOwnerNumber.contains("@")) {
                // For example "+123@host" splits to "+123" and then becomes "123"; that value is
                // compared with the account number below.
                previousFloorOwnerPhoneNumberFormatted = previousFloorOwnerNumber.split("@")[0];
                if (previousFloorOwnerPhoneNumberFormatted != null) {
                    previousFloorOwnerPhoneNumberFormatted = previousFloorOwnerPhoneNumberFormatted.replace("+", "");
                }
            } else {
                previousFloorOwnerPhoneNumberFormatted = previousFloorOwnerNumber;
            }
        } else if (correspondentProfileType == 2 || correspondentProfileType == 3) {
            // Types 2 and 3 keep the address unchanged.
            previousFloorOwnerPhoneNumberFormatted = previousFloorOwnerNumber;
        }

        boolean isPocTalking = call.isPocTalking();

        final String signInPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(getContext());
        // A match needs the account number stored in the same form as the stripped owner number;
        // an empty account number never matches.
        boolean isOwnerMe = StringUtils.isEmpty(signInPhoneNumber) ? false
                : signInPhoneNumber.equals(previousFloorOwnerPhoneNumberFormatted);

        // Only the time text is hidden here; the talking icon is left as displayCurrentState set
        // it.
        if (isPocTalking || isOwnerMe) {
            lastFloorTimeText.setVisibility(View.GONE);
            return;
        }

        // A missing owner or release time hides both the talking icon and the time text.
        if (StringUtils.isEmpty(previousFloorOwnerPhoneNumberFormatted) || lastFloorReleaseTime == null) {
            channelIconContactTalking.setVisibility(View.GONE);
            lastFloorTimeText.setVisibility(View.GONE);
            return;
        }

        String lastFloorReleaseTime_ = DateUtils2.formatTime(getContext(), lastFloorReleaseTime);

        // An empty formatted time returns without touching visibility, so the views keep their
        // previous state.
        if (StringUtils.isEmpty(lastFloorReleaseTime_)) {
            return;
        }

        LogHelper.logValue("last Floor time release : ", lastFloorReleaseTime_, STWLoggerHelper.LOGGER,
                Pair.create("ChannelItemView", "updatePreviousFloorOwnerInfo"), "VOIP|VOIP_Channel");

        getChannelIconContactTalking().setVisibility(View.VISIBLE);
        // Profile type 2 gets the fixed image. Other types try the contact photo, and an address
        // with no phone item leaves the image as it was.
        if (2 == correspondentProfileType) {
            getChannelIconContactTalking().setImageResource(2131231454);
        } else {
            PhoneItem phoneItem = VoipCallUtil.getPhoneItemFromAddress(getContext(), previousFloorOwnerPhoneNumberFormatted);
            if (phoneItem != null) {
                ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneItem);
                if (contactItem != null) {
                    DefaultContactIconResources defaultIcon = ContactUtil.getDefaultIconResources(getContext());
                    // The picture load is tied to the host lifecycle found by getLifecycle.
                    STWContactManager.getInstance().loadContactPicture(getContext(), getLifecycle(),
                            getChannelIconContactTalking(), contactItem, defaultIcon);
                } else {
                    getChannelIconContactTalking().setImageResource(2131230970);
                }
            }
        }
        lastFloorTimeText.setVisibility(View.VISIBLE);
        lastFloorTimeText.setText(lastFloorReleaseTime_);


    }

    // Returns 1 when this channel has priority, 2 when another talking channel takes precedence
    // and 3 when a talking channel has the same level
    public final int computePriority() {

        // Compares this channel with every other channel call. A missing or empty list, or one
        // holding only this call, gives 1.
        List<STWPTTCall> pttCalls = STWCallManager.getInstance().getAllChannelCalls();

        if (pttCalls == null || pttCalls.isEmpty()) {
            return 1;
        }

        STWVCall currentCall = STWCallManager.getInstance().getCallWithID(currentSessionID);
        // remove acts on the list returned by getAllChannelCalls, matching this row's call by
        // equals.
        pttCalls.remove(currentCall);

        if (pttCalls.isEmpty()) {
            return 1;
        }

        // For example "group:42" becomes "42", the key getVoipChannelByGroupId expects.
        final String sessionId = currentSessionID.replace("group:", "");

        VoipChannelItem currentChannelItem = STWCallManager.getInstance().getVoipChannelByGroupId(getContext(), sessionId);
        boolean equalsLevel = true;

        // Only channels where someone is talking count. The first one whose floor owner has no
        // phone item, or whose level is higher, returns 2 at once. An equal level only records the
        // tie, so a later higher one still wins. Example: this level 2 with others talking at 2
        // and 3 gives 2; only 2 gives 3; only 1 gives 1.
        for (STWPTTCall existChannelCall : pttCalls) {
            VoipChannelItem existChannelItem = STWCallManager.getInstance().getVoipChannelByGroupId(getContext(), existChannelCall.getSessionIdentifier().replace("group:", ""));
            Pair<String, Integer> floorOwnerInfoProfile = existChannelCall.getFloorOwnerNameAndType();

            if (existChannelCall.isPocTalking()) {
                if (floorOwnerInfoProfile != null && VoipCallUtil.getPhoneItemFromAddress(getContext(), floorOwnerInfoProfile.first) == null) {
                    return 2;
                }
                if (existChannelItem.getMultiChannelLevel() > currentChannelItem.getMultiChannelLevel()) {
                    return 2;
                } else if (existChannelItem.getMultiChannelLevel() == currentChannelItem.getMultiChannelLevel()) {
                    equalsLevel = false;
                }
            }
        }

        // The flag turns false only after a tie at the same level.
        return equalsLevel ? 1 : 3;
    }

    public final void updateActiveBackground() {
        // The bound channel's call is found by its group id, while the active call is compared by
        // currentSessionID, so both ids must name the same call for the highlight.
        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID("group:" + channelItem.getChannelSessionId());
        STWVCall activeCall = STWCallManager.getInstance().getActiveCall();
        String activeSessionID = activeCall != null ? activeCall.getSessionIdentifier() : "";
        // Sets the highlight color only when this row's call is the active call, has call type 4,
        // and nobody, this user included, is talking. Otherwise the background is left as it is.
        if (currentSessionID.equals(activeSessionID) && sessionHolder != null && sessionHolder.getCurrentCallType() == 4) {
            // The cast follows the type 4 check, as in refreshPriorityLevel and setDelayedInfo.
            STWPTTCall call = (STWPTTCall) sessionHolder;
            if (!call.iAmTalking() && !call.isPocTalking()) {
                backgroundLayout.setBackgroundColor(ColorResolver.getColor(getContext(), 2131099925));
            }
        }
    }

    /**
     * Shows the count only for call status 3 while not reconnecting; every other state hides it.
     */
    public final void refreshParticipantCount(STWVCall sessionHolder) {

        if (sessionHolder == null) {
            return;
        }
        boolean isReconnecting = sessionHolder.isReconnecting();
        LogHelper.logValue("isReconnecting : ", isReconnecting, STWLoggerHelper.LOGGER,
                Pair.create("ChannelItemView", "refreshNumberContactConnected"), "VOIP|VOIP_Channel");

        final int callStatus = sessionHolder.getCallStatus();
        LogHelper.logValue("callStatus value : ", callStatus, STWLoggerHelper.LOGGER,
                Pair.create("ChannelItemView", "refreshNumberContactConnected"), "VOIP|VOIP_Channel");

        if (callStatus != 3 || isReconnecting) {
            participantCountText.setVisibility(GONE);
            return;
        }

        // Counts attending and on-hold participants plus this user; for example 2 attending and 1
        // on hold show 4.
        final int connectedParticipant = sessionHolder.getCountParticipantByState(Participant.State.ATTENDING) +
                sessionHolder.getCountParticipantByState(Participant.State.ATTENDING_ONHOLD) + 1; // + me

        // The quantity string picks its plural form by the count and formats the same count into
        // the text.
        final String participantNumber = getResources().getQuantityString(2131886090, connectedParticipant
                , connectedParticipant);

        final boolean isInLargeGroup = sessionHolder.isInLargeGroup();
        // Large groups hide the count.
        if (connectedParticipant > 0 && !isInLargeGroup) {
            participantCountText.setVisibility(VISIBLE);
            participantCountText.setText(participantNumber);
        } else {
            participantCountText.setVisibility(GONE);
        }

    }

    /**
     * Builds the push button hint. A channel denied to transmit gets its own text; otherwise the
     * walkie-talkie action mode preference picks one of two texts.
     */
    public String getPttButtonInfo() {
        // AppConfig.retryCount is the default when the preference is unset.
        int responsiveMode = PreferenceHelper.getPreferences(getContext())
                .getInt("setting_walkie_talkie_action_mode",
                        AppConfig.retryCount);

        final VoipChannelItem channelItem = this.channelItem;

        boolean isChannelDeny;

        if (channelItem == null) {
            STWLoggerHelper.LOGGER.e(Pair.create("ChannelItemView", "isChannelDeny"), "VOIP|VOIP_Channel", "isChannelDeny : voipChannelItem is null!");
            // A missing item counts as not denied, so the normal hint is shown.
            isChannelDeny = false;
        } else {
            String channelSessionID = String.valueOf(channelItem.getChannelSessionId());
            isChannelDeny = VoipCallUtil.isChannelDenyToTransmit(getContext(), channelSessionID);
            LogHelper.logValue("isChannelDeny = ", isChannelDeny, STWLoggerHelper.LOGGER,
                    Pair.create("ChannelItemView", "isChannelDeny"), "VOIP|VOIP_Channel");
        }


        if (isChannelDeny) {
            return getContext().getString(2132019478);
        } else {
            // Mode 2 selects one text; every other value selects the other.
            return responsiveMode == 2 ? getContext().getString(2132019489)
                    : getContext().getString(2132019488);
        }
    }

    /**
     * Uses the same mode preference and default as getPttButtonInfo to choose the hint shown while
     * this user talks.
     */
    public String getUserTalkInfo() {
        int responsiveMode = PreferenceHelper.getPreferences(getContext())
                .getInt("setting_walkie_talkie_action_mode",
                        AppConfig.retryCount);

        return responsiveMode == 2 ? getContext().getString(2132019493)
                : getContext().getString(2132019492);
    }

    /**
     * Reacts to a network state change and does nothing outside multi-channel mode.
     */
    public final void updateAutoReconnect(final boolean isReconnecting) {

        STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "actionAutoReconnect"),
                "VOIP|VOIP_Channel", "update UI : VOIP_NEW_NETWORK_STATE");

        final boolean multiChannelEnabled = STWCallManager.getInstance().isMultiChannelAllowed(getContext());

        LogHelper.logValue("mode mcptt :", multiChannelEnabled,
                STWLoggerHelper.LOGGER, Pair.create("ChannelItemView", "actionAutoReconnect"), "VOIP|VOIP_Channel");
        if (!multiChannelEnabled) {
            return;
        }

        LogHelper.logValue("isReconnecting value : ", isReconnecting,
                STWLoggerHelper.LOGGER, Pair.create("ChannelItemView", "actionAutoReconnect"), "VOIP|VOIP_Call");


        if (isReconnecting) {
            // State 8 is also what displayCurrentState sets when every participant is
            // reconnecting.
            pushButtonView.setPushButtonState(8);
            infoText.setVisibility(GONE);
            channelIconContactTalking.setVisibility(GONE);
            lastFloorTimeText.setVisibility(GONE);
            autoReconnectView.setVisibility(VISIBLE);
            autoReconnectView.setAutoReconnexionLabels(getContext().getString(2132019400), getContext().getString(2132019404));
            autoReconnectView.setVisibilityImageLoading(true);
            updateActiveBackground();
            participantCountText.setVisibility(View.GONE);
        } else {
            // Only the reconnect view is hidden here; the info text and icons are restored by
            // displayCurrentState.
            autoReconnectView.setVisibility(GONE);
        }

    }

    /**
     * Queues a resume event for the address; nothing is queued for a null call or an empty
     * address.
     */
    public void setNewParticipantResumed(STWPTTCall sessionHolder, String phone, int userProfileType) {
        STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "setNewParticipantResumed"), "VOIP|VOIP_Channel", " received session on hold ");
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ChannelItemView", "setNewParticipantResumed"), "VOIP|VOIP_Channel", "sessionHolder is null");
            return;
        }
        if (!StringUtils.isEmpty(phone)) {
            setDelayedInfo(ChannelActionType.RESUME_FROM_ONHOLD, phone, userProfileType);
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("ChannelItemView", "setNewParticipantResumed"), "VOIP|VOIP_Channel", "participant is null");
        }

    }

    /**
     * Both branches set the background resource and the info, title, count and level text colors.
     * Only the inactive branch gives the title its own color pair.
     */
    public final void updateTextColors(boolean active) {

        if (active) {
            backgroundLayout.setBackgroundResource(2131231833);
            infoText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969911, 2131100052));
            titleText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969911, 2131100052));
            participantCountText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969911, 2131100052));
            priorityLevelText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969911, 2131100052));

        } else {

            backgroundLayout.setBackgroundResource(2131231925);
            infoText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969912, 2131100098));
            titleText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969913, 2131100141));
            participantCountText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969912, 2131100098));
            priorityLevelText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), 2130969912, 2131100098));
        }

    }

    /**
     * The result is cast to STWPTTCall, so currentSessionID must name a PTT call. With no call, or
     * outside multi-channel mode, nothing changes.
     */
    public final void displayCurrentState() {
        final STWPTTCall session = (STWPTTCall) STWCallManager.getInstance().getCallWithID(currentSessionID);
        if (session == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "displayCurrentState"), "VOIP|VOIP_Channel", "refresh PushButtonView state");
            return;
        }

        STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "displayCurrentState"), "VOIP|VOIP_Channel", "refresh PushButtonView state");

        final boolean isMultiChannelEnabled = STWCallManager.getInstance().isMultiChannelAllowed(getContext());

        LogHelper.logValue("mode mcptt :", isMultiChannelEnabled,
                STWLoggerHelper.LOGGER, Pair.create("ChannelItemView", "displayCurrentState"), "VOIP|VOIP_Channel");
        if (!isMultiChannelEnabled) {
            return;
        }


        // All session values are read once up front, so the cascade below works on one snapshot.
        int oldState = session.getPushButtonState();
        boolean iAmTalking = session.iAmTalking();
        boolean isPocTalking = session.isPocTalking();
        Pair<String, Integer> floorOwnerInfoProfile = session.getFloorOwnerNameAndType();
        String floorOnwer = floorOwnerInfoProfile != null ? floorOwnerInfoProfile.first : null;
        // 0 when no owner profile is known, which matches neither image branch further down.
        int correspondentProfileType = floorOwnerInfoProfile != null ? floorOwnerInfoProfile.second : 0;
        PhoneItem phoneitem = VoipCallUtil.getPhoneItemFromAddress(getContext(), floorOnwer);

        String updatedFloorOwner = session.getUpdatedFloorOwner();
        boolean isSupervisoryRevokeFloor = session.isSupervisoryRevokeFloor();
        final boolean isReconnecting = session.isReconnecting();
        final boolean isAllParticipantReconnecting = session.isAllParticipantReconnecting();
        final boolean isSessionOnHold = session.isSessionOnHold();
        final int connectedParticipant = session.getCountParticipantByState(Participant.State.ATTENDING);
        final boolean isInLargeGroup = session.isInLargeGroup();

        // The button first takes the session's own state; the all-reconnecting branch may then
        // override it with 8.
        pushButtonView.setPushButtonState(oldState);
        // Hidden by default and shown again only by the reconnecting branch.
        autoReconnectView.setVisibility(GONE);

        // The cascade takes the first match in this order: reconnecting, on hold, no attending
        // participant outside a large group, all reconnecting, nobody talking, and last someone
        // talking.
        if (isReconnecting) {
            infoText.setVisibility(GONE);
            autoReconnectView.setVisibility(VISIBLE);
            autoReconnectView.setAutoReconnexionLabels(getContext().getString(2132019400),
                    getContext().getString(2132019404));
            autoReconnectView.setVisibilityImageLoading(true);
            updateTextColors(false);
        } else if (isSessionOnHold) {
            infoText.setText(getContext().getString(2132019467));
            channelIconContactTalking.setVisibility(GONE);
            updateTextColors(false);

        } else if (connectedParticipant <= 0 && !isInLargeGroup) {
            // With no attending participant, status 3 picks one text and any other status the
            // other.
            infoText.setVisibility(View.VISIBLE);
            int callStatus = session.getCallStatus();
            LogHelper.logValue("callStatus value : ", callStatus, STWLoggerHelper.LOGGER,
                    Pair.create("ChannelItemView", "displayCurrentState"), "VOIP|VOIP_Channel");
            switch (callStatus) {
            case 3:
                infoText.setText(getContext().getString(2132019402));
                break;
            default:
                infoText.setText(getContext().getString(2132019398));
                break;
            }
            channelIconContactTalking.setVisibility(GONE);
            updateTextColors(false);
        } else if (isAllParticipantReconnecting && !isInLargeGroup) {
            pushButtonView.setPushButtonState(8);
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(getContext().getString(2132019402));
            channelIconContactTalking.setVisibility(GONE);
            updateTextColors(false);
        } else if (!isPocTalking) {
            // The simple layout leaves the info text empty instead of showing the hint.
            if (!getContext().getResources().getBoolean(2131034178)) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(getPttButtonInfo());
            } else {
                infoText.setText("");
            }
            channelIconContactTalking.setVisibility(GONE);
            updateTextColors(false);

            // update the priority level
            refreshPriorityLevel();

        } else { // isPocTalking
            // While someone talks the level label is hidden; refreshPriorityLevel also hides it in
            // that state.
            priorityLevelText.setVisibility(View.INVISIBLE);
            if (iAmTalking) {
                channelIconContactTalking.setVisibility(GONE);
                if (isSupervisoryRevokeFloor) {
                    infoText.setText(getContext().getString(2132019517));
                } else {
                    infoText.setText(getUserTalkInfo());
                }
                updateTextColors(true);
                // Push button state 4 replaces the talk hint with a fixed text.
                if (oldState == 4) {
                    infoText.setVisibility(View.VISIBLE);
                    priorityLevelText.setVisibility(View.INVISIBLE);
                    infoText.setText(getContext().getString(2132019490));
                }
            } else {

                // When no updated name is set, falls back to the session's participant name for
                // the owner address.
                if (StringUtils.isEmpty(updatedFloorOwner)) {
                    updatedFloorOwner = session.getCurrentParticipantName(floorOnwer);
                }

                // A result of 3, a tie, matches neither branch, so the button priority and the
                // colors keep their previous values.
                final int hasPriority = computePriority();
                LogHelper.logValue("hasPriority = ", hasPriority, STWLoggerHelper.LOGGER,
                        Pair.create("ChannelItemView", "displayCurrentState"), "VOIP|VOIP_Channel");
                if (hasPriority == 1) {

                    pushButtonView.setWithHighPriority(true);
                    updateTextColors(true);
                } else if (hasPriority == 2) {
                    pushButtonView.setWithHighPriority(false);
                    updateTextColors(false);

                }
                // The owner name is followed by one of two suffixes, picked by whether the floor
                // was revoked by supervision.
                String string = StringFormatter.newBuilder(updatedFloorOwner)
                        .append(isSupervisoryRevokeFloor ? getContext().getString(2132019516) : getContext().getString(2132019487))
                        .toString();
                infoText.setText(string);
                // The icon is shown only when an owner address exists. Its image comes from the
                // contact photo, a fallback image, or the fixed image for profile type 2.
                if (floorOnwer != null) {
                    channelIconContactTalking.setVisibility(VISIBLE);
                }

                priorityLevelText.setVisibility(View.INVISIBLE);

                if (phoneitem != null) {
                    ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(getContext(), phoneitem);
                    if (contactItem != null) {
                        DefaultContactIconResources defaultIcon = ContactUtil.getDefaultIconResources(getContext());
                        STWContactManager.getInstance().loadContactPicture(getContext(), getLifecycle(), channelIconContactTalking,
                                contactItem, defaultIcon);
                    } else {
                        channelIconContactTalking.setImageResource(2131230970);
                    }
                } else if (correspondentProfileType == 2) {
                    channelIconContactTalking.setImageResource(2131231454);
                }

            }
        }

        // These three calls run after every branch of the cascade.
        updatePreviousFloorOwnerInfo(session);

        updateActiveBackground();
        refreshParticipantCount(session);
    }

    /**
     * The level label shows only in multi-channel mode, with a bound item, when nobody is talking
     * on the PTT call and the level is not DEFAULT_LEVEL; for example level 3 formats "3" into the
     * label. GONE frees the space when multi-channel is off or no item is bound, while INVISIBLE
     * keeps it.
     */
    public final void refreshPriorityLevel() {
        if (STWCallManager.getInstance().isMultiChannelAllowed(getContext())) {
            if (channelItem != null) {
                STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID("group:" + channelItem.getChannelSessionId());
                if (sessionHolder == null || sessionHolder.getCurrentCallType() != 4 || !((STWPTTCall) sessionHolder).isPocTalking()) {
                    if (channelItem.getMultiChannelLevel() != DEFAULT_LEVEL) {
                        final String level = getResources().getString(2132018062, String.valueOf(channelItem.getMultiChannelLevel()));
                        priorityLevelText.setText(level);
                        priorityLevelText.setVisibility(View.VISIBLE);
                    } else {
                        priorityLevelText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    priorityLevelText.setVisibility(View.INVISIBLE);
                }
            } else {
                priorityLevelText.setVisibility(View.GONE);
            }
        } else {
            priorityLevelText.setVisibility(View.GONE);
        }
    }

    public CustomFontTextView getInfoTextView() {
        return infoText;
    }

    public CustomFontTextView getPriorityLevelTextView() {
        return priorityLevelText;
    }

    public BezelImageView getChannelIconContactTalking() {
        return channelIconContactTalking;
    }

    public CustomFontTextView getLastFloorTimeTextView() {
        return lastFloorTimeText;
    }

    /**
     * Must be called before setChannelItem; also keeps the push button's session id in step with
     * this row.
     */
    public void setSessionHolderId(String sessionHolderId) {
        this.currentSessionID = sessionHolderId;
        if (pushButtonView != null) {
            pushButtonView.setCurrentSessionID(sessionHolderId);
        }
    }

    public String getCurrentSessionID() {
        return currentSessionID;
    }

    public McpttPushButton getPushButtonView() {
        return pushButtonView;
    }

    public ChannelItemViewHandler getInfoTimerHandler() {
        return infoTimerHandler;
    }

    /**
     * While someone talks on this PTT call, the whole queue is cleared and nothing is added.
     * Otherwise the flag is set and the entry appended, even if the same entry is already queued.
     */
    public void setDelayedInfo(ChannelActionType type, String participant, int userProfileType) {

        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(currentSessionID);
        if (sessionHolder != null && sessionHolder.getCurrentCallType() == 4) {
            boolean isPocTalking = ((STWPTTCall)sessionHolder).isPocTalking();
            LogHelper.logValue("pocTalking = ", isPocTalking, STWLoggerHelper.LOGGER,
                    Pair.create("ChannelItemView", "setDelayedInfo"), "VOIP|VOIP_Channel");
            if (isPocTalking) {
                delayedInfos.clear();
                return;
            }
        }
        setDelayedInfo(true);

        delayedInfos.add(new Pair<>(type, new Pair<>(participant, userProfileType)));
    }

    public void setDelayedInfo(boolean hasDelayedInfo) {
        this.hasDelayedInfo = hasDelayedInfo;
    }

    /**
     * Same as setNewParticipantResumed but queues an ONHOLD entry.
     */
    public void setNewParticipantOnHold(STWPTTCall sessionHolder, String phone, int userProfileType) {
        STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "setNewParticipantOnHold"), "VOIP|VOIP_Channel", " received session on hold ");
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ChannelItemView", "setNewParticipantOnHold"), "VOIP|VOIP_Channel", "sessionHolder is null");
            return;
        }
        if (!StringUtils.isEmpty(phone)) {
            setDelayedInfo(ChannelActionType.ONHOLD, phone, userProfileType);
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("ChannelItemView", "setNewParticipantOnHold"), "VOIP|VOIP_Channel", "participant is null");
        }
    }

    public TextView getConfiguredPttButton() {
        return configuredPttButton;
    }

    /**
     * Looks up the lifecycle from the context on each call; the contact picture loads use it.
     */
    public Lifecycle getLifecycle() {
        return CommonUtil.findLifecycle(getContext());
    }

    /**
     * The context is cast to MainActivity, so it must be one. Paging and channel list scrolling
     * are turned back on, and orientation is unlocked only when auto-rotate is enabled.
     */
    public final void unlockScreenOrientation() {
        STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "unlockScreenOrientation"), "VOIP|VOIP_Channel",
                "SCREEN_ORIENTATION_UNSPECIFIED");
        ((MainActivity) getContext()).setPagingEnabled(true);
        ((MainActivity) getContext()).setChannelListScrollEnabled(true);

        if (CommonUtil.isAutoRotateEnabled(getContext())) {
            CommonUtil.unlockScreenOrientation((MainActivity) getContext());
        }
    }

}
