/*
 * Renders one call-log entry in a conversation as a two-part bubble: a top container with an icon
 * and label, and a bottom session view. initViews inflates the layout and caches the child views.
 * setMessageItem reads the message's VoIP box type, call count, sub type, thread type and the last
 * VoIP session stored for the message, and maps them to backgrounds, label text, icon and text
 * colors before handing the message to the session view. setVoipMessageDurationOrCounter runs
 * after the label is set, because it may append an end-call status to that label. It then decides
 * whether the top row shows a parenthesized duration, a call counter or neither, and widens the
 * label when nothing sits beside it.
 */
package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VoipMessage;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.dormeren.smartms.ui.adapter.recycleradapter.ClusteredItemsRecyclerViewAdapter;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.process.util.ProcessQueryHelper;
import app.util.StringUtils;
import app.media.DateUtil;

/**
 * A message row for VoIP call entries that reuses the separator, container, replyer and state
 * fields inherited from MessageView and adds a duration label, a call counter and an inner bubble
 * container. initViews must have run before setMessageItem, because setMessageItem dereferences
 * the views that initViews looks up.
 */
public class MessageVoipView extends MessageView {

    /**
     * Duration TextView
     */
    @Nullable
    public CustomFontTextView durationText;

    /**
     * Count TextView
     */
    @Nullable
    public CustomFontTextView countText;

    /**
     * Inner bubble holding the label, duration and counter. setMessageItem gives it a top-bubble
     * background for each box type, while stateView gets the matching bottom background.
     */
    public LinearLayout containerLayout2;

    /**
     * Only forwards the context; the views are looked up in initViews.
     */
    public MessageVoipView(@NonNull Context context) {
        super(context);
    }

    /**
     * Inflates R.layout.message_voip into this view and binds both the inherited fields and this
     * class's own fields by id. The layout must supply a MessageVoipSessionView under
     * message_voip_session, because setMessageItem casts stateView to that type and any other view
     * class would throw ClassCastException there.
     */
    @Override
    public void initViews() {
        inflate(getContext(), R.layout.message_voip, this);
        this.dateSeparatorView = (TextView) findViewById(R.id.message_voip_date_separator);
        // Places the drop-down arrow below the date separator text at the drawable's intrinsic
        // size. The four relative slots are start, top, end and bottom, and only bottom is set.
        dateSeparatorView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_drop_down_icon));
        this.unreadSeparatorView = (TextView) findViewById(R.id.message_voip_unread_message_separator);
        this.containerLayout = (LinearLayout) findViewById(R.id.message_voip_container_layout);
        this.attachmentContainer = (LinearLayout) findViewById(R.id.message_voip_attachment_container_layout);
        this.stateView = (MessageInfoDetailView) findViewById(R.id.message_voip_session);
        this.replyerIconView = (BezelImageView) findViewById(R.id.message_voip_replyer_icon);
        this.replyerNameView = (TextView) findViewById(R.id.message_voip_replyer_name);

        this.containerLayout2 = (LinearLayout) findViewById(R.id.message_voip_container);
        this.bodyTextView = (TextView) findViewById(R.id.message_voip_text_content);
        this.durationText = (CustomFontTextView) findViewById(R.id.message_voip_duration);
        this.countText = (CustomFontTextView) findViewById(R.id.message_voip_count);

        // A null typeface with Typeface.ITALIC makes TextView use the default family in its italic
        // style, so the replyer name keeps the default font and changes only its style.
        this.replyerNameView.setTypeface(null, Typeface.ITALIC);
    }

    /**
     * Binds one message, which must be a non-null VoipMessage because it is cast and its thread id
     * is read before any check. The switch on box type picks the backgrounds, label, icon and
     * caller color. The label is applied only if it is non-empty, and then
     * setVoipMessageDurationOrCounter and the session view finish the bind. Box types the switch
     * does not list, such as 14, 16 and 18, leave bodyTxt null, so this call does not change the
     * label text or icon for them.
     */
    @Override
    public void setMessageItem(@Nullable BaseMessage message, boolean hasDateSeparator, @Nullable MessageActivity.MessageActivityMode activityHost,
                               int position, @Nullable String dateSeparator, @Nullable ClusteredItemsRecyclerViewAdapter.ClusterType clusterType,
                               boolean continuousSessions, @Nullable final MessageCallback messageCallback) {
        this.message = message;
        this.activityHost = activityHost;
        // 0 means no drawable for setCompoundDrawablesRelativeWithIntrinsicBounds. Every listed
        // case overwrites it, and it is read only when a label was chosen.
        int iconRes = 0;
        String bodyTxt = null;

        bodyTextView.setVisibility(VISIBLE);
        bodyTextView.setVisibility(VISIBLE);
        // The duration starts out visible. setVoipMessageDurationOrCounter hides it for missed
        // types, for end statuses 2 to 4, when no session is stored and for multi-call entries.
        durationText.setVisibility(VISIBLE);

        int textCallerColor;
        final VoipMessage voipMessage = (VoipMessage) this.message;
        // The conversation is read only by the walkie-talkie cases 3, 7 and 11, where thread type
        // 2 together with sub type 1 selects the emergency label.
        ThreadItem conv = STWMessagingManager.getInstance().getConversationById(getContext(), this.message.getThreadId());

        // Sets the defaults: the caller name uses the theme's secondary text color, and the label
        // and duration use primary. Because these defaults are set before the switch, a branch
        // that leaves a color alone gets the theme value. Missed cases and emergency cases change
        // the caller color, and emergency and ambient-listening cases turn the label and duration
        // white.
        textCallerColor = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorSecondaryText, R.color.colorSecondaryText);
        this.bodyTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText));
        this.durationText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText));

        // Box types fall into incoming, outgoing and missed triples: 1, 5, 9 live audio; 2, 6, 10
        // live video; 3, 7, 11 walkie-talkie; 13, 15, 17 conference audio; 19, 20, 21 ambient
        // listening. In every case a call count of exactly 1 picks the singular string, and any
        // other count, including 0, picks the plural one.
        switch (voipMessage.getVoipBoxType()) {

            case 1:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : INCOMING_LIVE_AUDIO");
                containerLayout2.setBackgroundResource(R.drawable.voip_message_incoming_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_incoming_call_bottom_bg);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.voip_message_one_incoming_call);
                } else {
                    bodyTxt = getResources().getString(R.string.voip_message_multiple_incoming_call);
                }
                iconRes = R.drawable.ic_incoming_call_icon;
                break;

            case 5:

                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : OUTGOING_LIVE_AUDIO");
                containerLayout2.setBackgroundResource(R.drawable.voip_message_outgoing_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_outgoing_call_bottom_bg);
                // Both branches set the same outgoing icon; only the string depends on the count.
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.voip_message_one_outgoing_call);
                    iconRes = R.drawable.ic_outgoing_call_icon;
                } else {
                    bodyTxt = getResources().getString(R.string.voip_message_multiple_outgoing_call);
                    iconRes = R.drawable.ic_outgoing_call_icon;
                }
                break;

            case 9:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : MISSED_CALL_LIVE_AUDIO");
                containerLayout2.setBackgroundResource(R.drawable.voip_message_missed_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_missed_call_bottom_bg);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.voip_message_one_missed_call);
                } else {
                    bodyTxt = getResources().getString(R.string.voip_message_multiple_missed_call);
                }
                // Missed entries draw the caller name in the primary text color instead of the
                // secondary default.
                textCallerColor = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText);
                iconRes = R.drawable.ic_missed_call_icon;
                break;

            case 2:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : INCOMING_LIVE_VIDEO");
                containerLayout2.setBackgroundResource(R.drawable.voip_message_incoming_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_incoming_call_bottom_bg);
                if (voipMessage.getCallCount() == 1) {
                    // Video entries have their own icons but share the incoming, outgoing and
                    // missed backgrounds of the audio cases.
                    bodyTxt = getResources().getString(R.string.video_call_incoming_video_call);
                } else {
                    bodyTxt = getResources().getString(R.string.video_call_incoming_video_calls);
                }
                iconRes = R.drawable.ic_incoming_video_call_icon;
                break;

            case 6:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : OUTGOING_LIVE_VIDEO");
                containerLayout2.setBackgroundResource(R.drawable.voip_message_outgoing_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_outgoing_call_bottom_bg);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.video_call_outgoing_video_call);
                } else {
                    bodyTxt = getResources().getString(R.string.video_call_outgoing_video_calls);
                }
                iconRes = R.drawable.ic_outgoing_video_call_icon;
                break;

            case 10:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : MISSED_CALL_LIVE_VIDEO");
                containerLayout2.setBackgroundResource(R.drawable.voip_message_missed_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_missed_call_bottom_bg);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.video_call_missed_video_call);
                } else {
                    bodyTxt = getResources().getString(R.string.video_call_missed_video_calls);
                }
                textCallerColor = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText);
                iconRes = R.drawable.ic_missed_video_call_icon;
                break;

            case 3:

                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : INCOMING_POC_AUDIO");
                int subType = voipMessage.getMessageSubType();

                // The sub type comes from the message, and the broadcast flag comes from the last
                // VoIP session stored for this message id. With no session, the call is treated as
                // non-broadcast.
                VoipSessionItem voipSessionItem = STWCallManager.getInstance().getLastVoipSessionByMessageId(getContext(), voipMessage.getId());
                boolean isBroadcastCall = voipSessionItem != null ? voipSessionItem.isBroadcastCall() : false;
                // sub type 1: emergency walkie-talkie call
                if (subType == 1) {
                    // Sub type 1 sets the alert bubble, white text and emergency icon whatever the
                    // thread type, but the emergency label below also needs a group thread. For
                    // example, sub type 1 in a non-group thread, with no broadcast and one call,
                    // gets the alert bubble and emergency icon but the singular incoming
                    // walkie-talkie string.
                    containerLayout2.setBackgroundResource(R.drawable.voip_alert_message_call_top_bubble);
                    stateView.setBackgroundResource(R.drawable.voip_alert_message_call_bottom_bubble);
                    textCallerColor = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText);
                    this.bodyTextView.setTextColor(Color.WHITE);
                    this.durationText.setTextColor(Color.WHITE);

                    iconRes = R.drawable.ic_emergency_icomming_ptt_icon;
                } else {
                    containerLayout2.setBackgroundResource(R.drawable.voip_message_incoming_call_bg);
                    stateView.setBackgroundResource(R.drawable.voip_message_incoming_call_bottom_bg);
                    // The non-emergency icon depends only on the broadcast flag.
                    iconRes = isBroadcastCall
                            ? R.drawable.ic_broadcast_incoming
                            : R.drawable.ic_incoming_ptt_icon;
                    // Re-applies the primary color already set before the switch, so the result
                    // matches the default.
                    this.bodyTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText));
                    this.durationText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText));
                }

                // thread type 2: group conversation
                if (conv.getThreadType() == 2 && subType == 1) {
                    // Label precedence: emergency in a group thread, then broadcast, then the
                    // singular or plural count string. The first match wins, so a broadcast call
                    // shows the broadcast label whatever its call count.
                    bodyTxt = getResources().getString(R.string.emergency_call_incoming_call);
                } else if (isBroadcastCall) {
                    bodyTxt = getResources().getString(R.string.broadcast_call_incoming_call);
                } else if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.voip_message_one_incoming_walkie_talkie);
                } else {
                    bodyTxt = getResources().getString(R.string.voip_message_multiple_incoming_walkie_talkie);
                }
                break;

            case 7:

                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : OUTGOING_POC_AUDIO");
                int subTypePtt;
                // voipSessionItem and isBroadcastCall are declared in case 3, but the switch body
                // is one scope, so this case assigns them again. The assignment must come before
                // any read, because the initializers in case 3 run only on that case's path.
                voipSessionItem = STWCallManager.getInstance().getLastVoipSessionByMessageId(getContext(), voipMessage.getId());
                isBroadcastCall = voipSessionItem != null ? voipSessionItem.isBroadcastCall() : false;
                subTypePtt = voipMessage.getMessageSubType();

                // Mirrors case 3 for outgoing calls: sub type 1 alone drives the alert bubble and
                // icon, while the emergency label below also needs a group thread.
                if (subTypePtt == 1) {
                    containerLayout2.setBackgroundResource(R.drawable.voip_alert_message_call_top_bubble);
                    stateView.setBackgroundResource(R.drawable.voip_alert_message_call_bottom_bubble);
                    bodyTextView.setTextColor(Color.WHITE);
                    this.durationText.setTextColor(Color.WHITE);

                    textCallerColor = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText);
                    iconRes = R.drawable.ic_emergency_outgoing_ptt_icon;
                } else {

                    containerLayout2.setBackgroundResource(R.drawable.voip_message_outgoing_call_bg);
                    stateView.setBackgroundResource(R.drawable.voip_message_outgoing_call_bottom_bg);
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                            "isBroadcastCall = " + isBroadcastCall);
                    iconRes = isBroadcastCall
                            ? R.drawable.ic_broadcast_outgoing
                            : R.drawable.ic_outgoing_ptt_icon;
                    bodyTextView.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText));
                    this.durationText.setTextColor(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText));
                }

                if (conv.getThreadType() == 2
                        && subTypePtt == 1) {
                    // The emergency label needs both a group thread and sub type 1; otherwise the
                    // broadcast flag, then the count, decides.
                    bodyTxt = getResources().getString(R.string.emergency_call_outgoing_call);
                } else if (isBroadcastCall) {
                    bodyTxt = getResources().getString(R.string.broadcast_call_outgoing_call);
                } else if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.voip_message_one_outgoing_walkie_talkie);
                } else {
                    bodyTxt = getResources().getString(R.string.voip_message_multiple_outgoing_walkie_talkie);
                }
                break;
            case 11:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : MISSED_CALL_POC_AUDIO");
                // Unlike cases 3 and 7, the missed walkie-talkie case keeps the standard missed
                // background for every sub type. The sub type affects only the label, and the
                // broadcast flag also picks the icon.
                containerLayout2.setBackgroundResource(R.drawable.voip_message_missed_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_missed_call_bottom_bg);
                voipSessionItem = STWCallManager.getInstance().getLastVoipSessionByMessageId(getContext(), voipMessage.getId());
                isBroadcastCall = voipSessionItem != null ? voipSessionItem.isBroadcastCall() : false;
                if (conv.getThreadType() == 2 && voipMessage.getMessageSubType() == 1) {
                    bodyTxt = getResources().getString(R.string.emergency_call_missed_call);
                } else if (isBroadcastCall) {
                    bodyTxt = getResources().getString(R.string.broadcast_call_missed_call);
                } else if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.voip_message_one_missed_walkie_talkie);
                } else {
                    bodyTxt = getResources().getString(R.string.voip_message_multiple_missed_walkie_talkie);
                }
                iconRes = isBroadcastCall
                        ? R.drawable.ic_broadcast_missed
                        : R.drawable.ic_missed_ptt_icon;
                textCallerColor = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText);
                break;

            case 13:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : INCOMING_CONFERENCE_AUDIO");
                // Conference entries reuse the plain call icons and backgrounds; only their
                // strings differ from the live-audio cases.
                containerLayout2.setBackgroundResource(R.drawable.voip_message_incoming_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_incoming_call_bottom_bg);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.voip_message_one_incoming_conference_call);
                } else {
                    bodyTxt = getResources().getString(R.string.voip_message_multiple_incoming_conference_call);
                }
                iconRes = R.drawable.ic_incoming_call_icon;
                break;

            case 15:

                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : OUTGOING_CONFERENCE_AUDIO");
                containerLayout2.setBackgroundResource(R.drawable.voip_message_outgoing_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_outgoing_call_bottom_bg);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.voip_message_one_outgoing_conference_call);
                    iconRes = R.drawable.ic_outgoing_call_icon;
                } else {
                    bodyTxt = getResources().getString(R.string.voip_message_multiple_outgoing_conference_call);
                    iconRes = R.drawable.ic_outgoing_call_icon;
                }
                break;

            case 17:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : MISSED_CALL_CONFERENCE_AUDIO");
                containerLayout2.setBackgroundResource(R.drawable.voip_message_missed_call_bg);
                stateView.setBackgroundResource(R.drawable.voip_message_missed_call_bottom_bg);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.voip_message_one_missed_conference_call);
                } else {
                    bodyTxt = getResources().getString(R.string.voip_message_multiple_missed_conference_call);
                }
                textCallerColor = ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.smColorPrimaryText, R.color.colorPrimaryText);
                iconRes = R.drawable.ic_missed_call_icon;
                break;

            case 19:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : INCOMING_AMBIENT_LISTENING_AUDIO");
                // All three ambient-listening cases share one top bubble and one bottom background
                // and draw the label and duration in white; only the strings and icon vary.
                containerLayout2.setBackgroundResource(R.drawable.voip_ambient_listening_call_top_bubble);
                stateView.setBackgroundResource(R.drawable.voip_message_ambient_listening_call_bottom_bg);
                this.bodyTextView.setTextColor(Color.WHITE);
                this.durationText.setTextColor(Color.WHITE);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.emergency_ambient_listening_incoming_call);
                } else {
                    bodyTxt = getResources().getString(R.string.emergency_ambient_listening_incoming_calls);
                }
                iconRes = R.drawable.ic_incoming_ambient_listening_call;
                // The caller name turns white as well, so all text in both parts of the bubble is
                // white.
                textCallerColor = Color.WHITE;
                break;

            case 20:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : OUTGOING_AMBIENT_LISTENING_AUDIO");
                containerLayout2.setBackgroundResource(R.drawable.voip_ambient_listening_call_top_bubble);
                stateView.setBackgroundResource(R.drawable.voip_message_ambient_listening_call_bottom_bg);
                this.bodyTextView.setTextColor(Color.WHITE);
                this.durationText.setTextColor(Color.WHITE);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.emergency_ambient_listening_outgoing_call);
                } else {
                    bodyTxt = getResources().getString(R.string.emergency_ambient_listening_outgoing_calls);
                }
                iconRes = R.drawable.ic_outgoing_ambient_listening_call;
                textCallerColor = Color.WHITE;
                break;

            case 21:
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageContent"), "CUSTOM_VIEW",
                        "VoIP message boxtype : MISSED_CALL_AMBIENT_LISTENING_AUDIO");
                // The missed ambient-listening case also keeps the ambient bubble rather than the
                // missed one, and its caller color is white rather than primary.
                containerLayout2.setBackgroundResource(R.drawable.voip_ambient_listening_call_top_bubble);
                stateView.setBackgroundResource(R.drawable.voip_message_ambient_listening_call_bottom_bg);
                this.bodyTextView.setTextColor(Color.WHITE);
                this.durationText.setTextColor(Color.WHITE);
                if (voipMessage.getCallCount() == 1) {
                    bodyTxt = getResources().getString(R.string.emergency_ambient_listening_missed_call);
                } else {
                    bodyTxt = getResources().getString(R.string.emergency_ambient_listening_missed_calls);
                }
                iconRes = R.drawable.ic_missed_ambient_listening_call;
                textCallerColor = Color.WHITE;
                break;

        }

        ((MessageVoipSessionView) this.stateView).setTextCallerColor(textCallerColor);

        // The label and icon are set as a pair under the same check.
        if (!StringUtils.isEmpty(bodyTxt)) {
            bodyTextView.setText(bodyTxt);
            bodyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
            // The padding is in pixels, so the gap between icon and text stays 5 pixels at every
            // screen density.
            bodyTextView.setCompoundDrawablePadding(5);
        }

        // This call must follow the setText above, because the end-status branches build the new
        // label from bodyTextView.getText() and so append the status to the label chosen here. The
        // session view then gets the caller color before the message it renders.
        setVoipMessageDurationOrCounter(voipMessage);
        ((MessageVoipSessionView) this.stateView).setVoipMessage(voipMessage);
    }


    /**
     * Chooses what sits to the right of the label and how wide the label is. A count of 1 or less
     * takes the single-call path: missed types hide the duration, and otherwise the last session's
     * end status either appends a status word or shows the duration. A larger count shows the
     * counter with a background that matches the call's direction. The label weight starts at 0.7
     * and becomes 1 whenever nothing is shown beside it on the single-call path.
     */
    private void setVoipMessageDurationOrCounter(VoipMessage voipMessage) {
        STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                " voipMessage.getCallCount() = " + voipMessage.getCallCount());

        // The params object is edited in place and assigned back at the end, because
        // setLayoutParams is what makes the view lay out again with the new weight.
        LinearLayout.LayoutParams bodyTextParams = (LinearLayout.LayoutParams) bodyTextView.getLayoutParams();
        bodyTextParams.weight = 0.7f;

        // Counts of 0 or below also take the single-call path.
        if (voipMessage.getCallCount() <= 1) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                    "Single VoIP call message");
            countText.setVisibility(GONE);
            durationText.setVisibility(VISIBLE);

            // The session is fetched before the missed check but is read only in the non-missed
            // branch.
            VoipSessionItem voipSessionItem = STWCallManager.getInstance().getLastVoipSessionByMessageId(getContext(), voipMessage.getId());
            STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                    "voipMessage.getVoipBoxType = " + voipMessage.getVoipBoxType());
            // missed call box types have no duration
            if (voipMessage.getVoipBoxType() == 9
                    || voipMessage.getVoipBoxType() == 11
                    || voipMessage.getVoipBoxType() == 10
                    || voipMessage.getVoipBoxType() == 17
                    || voipMessage.getVoipBoxType() == 18
                    || voipMessage.getVoipBoxType() == 21) {
                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                        "VoIP message boxtype is MISSED_CALL_POC_AUDIO OR MISSED_CALL_LIVE_AUDIO");
                durationText.setVisibility(GONE);
                // With the duration gone, the label takes the full weight of 1 instead of sharing
                // the row.
                bodyTextParams.weight = 1f;
            } else {
                if (voipSessionItem != null) {
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "voipSessionItem.getEndCallStatus = " + voipSessionItem.getEndCallStatus());
                    // Statuses 2, 3 and 4 are logged as unanswering, declined and busy. Each
                    // appends its status string to the current label and hides the duration. Any
                    // other status goes to the duration display.
                    switch (voipSessionItem.getEndCallStatus()) {
                        case 2:
                            STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                                    "VoIP end call status is UNANSWERING");
                            // For example, a label L and a status string S become "L : S" through
                            // the "%s : %s" format.
                            bodyTextView.setText(String.format("%s : %s", bodyTextView.getText(),
                                    getResources().getString(R.string.voip_outgoing_end_status_call_unanswering)));
                            durationText.setVisibility(GONE);
                            bodyTextParams.weight = 1f;
                            break;
                        case 3:
                            STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                                    "VoIP end call status is DECLINED");
                            bodyTextView.setText(String.format("%s : %s", bodyTextView.getText(), getResources()
                                    .getString(R.string.voip_outgoing_end_status_call_declined)));
                            durationText.setVisibility(GONE);
                            bodyTextParams.weight = 1f;
                            break;
                        case 4:
                            STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                                    "VoIP end call status is BUSY");
                            bodyTextView.setText(String.format("%s : %s", bodyTextView.getText(), getResources()
                                    .getString(R.string.voip_outgoing_end_status_call_busy)));
                            durationText.setVisibility(GONE);
                            bodyTextParams.weight = 1f;
                            break;
                        default:
                            // getCallDuration receives the session itself. A non-empty result D is
                            // shown as "(D)".
                            String duration = voipSessionItem.getCallDuration(voipSessionItem);
                            if (!StringUtils.isEmpty(duration)) {
                                STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                                        "VoIP call duration is " + duration);
                                durationText.setVisibility(VISIBLE);
                                duration = "(" + duration + ")";
                                durationText.setText(duration);
                            } else {
                                // With no duration string, a session with end status 9 and an end
                                // time that is missing or 0 still shows a zeroed duration. Every other
                                // case hides the duration. Long.valueOf throws on a non-numeric end
                                // time.
                                if (voipSessionItem.getEndCallStatus() == 9 && (StringUtils.isEmpty(voipSessionItem.getEndCallTime()) || Long.valueOf(voipSessionItem.getEndCallTime()) == 0)) {
                                    durationText.setVisibility(VISIBLE);
                                    durationText.setText(DateUtil.formatDuration(0L));
                                } else {
                                    // In every other case without a duration string, the duration
                                    // is hidden and the label is widened.
                                    durationText.setVisibility(GONE);
                                    bodyTextParams.weight = 1f;
                                }
                            }
                    }
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP session is null for current VoIP message");
                    // Without a stored session there is no duration to show, so the label spreads
                    // to the full width.
                    durationText.setVisibility(GONE);
                    bodyTextParams.weight = 1f;
                }
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                    "Multiple VoIP call message");
            // With multiple calls the counter replaces the duration; a count of 3, for example,
            // shows the text "3". The weight stays at 0.7 so the counter keeps its share of the
            // row.
            countText.setVisibility(VISIBLE);
            durationText.setVisibility(GONE);
            countText.setText(String.valueOf(voipMessage.getCallCount()));
            // Cases fall through without breaks: each one logs and drops into the next, so type 2
            // logs five lines and ends at the incoming background. Incoming types 2, 1, 13, 14, 3,
            // outgoing types 6, 5, 15, 16, 7 and missed types 10, 9, 17, 18, 11 each share one
            // counter background. Ambient-listening types 19 to 21 reach default and leave the
            // counter background unchanged.
            switch (voipMessage.getVoipBoxType()) {
                case 2:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is INCOMING_LIVE_VIDEO");
                case 1:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is INCOMING_LIVE_AUDIO");
                case 13:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is INCOMING_CONFERENCE_AUDIO");
                case 14:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is INCOMING_CONFERENCE_VIDEO");
                case 3:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is INCOMING_POC_AUDIO");
                    countText.setBackgroundResource(R.drawable.voip_incoming_call_counter_bg);
                    break;
                case 6:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is OUTGOING_LIVE_VIDEO");
                case 5:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is OUTGOING_LIVE_AUDIO");
                case 15:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is OUTGOING_CONFERENCE_AUDIO");
                case 16:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is OUTGOING_CONFERENCE_VIDEO");
                case 7:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is OUTGOING_POC_AUDIO");
                    countText.setBackgroundResource(R.drawable.voip_outgoing_call_counter_bg);
                    break;
                case 10:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is MISSED_CALL_LIVE_VIDEO");
                case 9:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is MISSED_CALL_LIVE_AUDIO");
                case 17:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is MISSED_CALL_CONFERENCE_AUDIO");
                case 18:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is MISSED_CALL_CONFERENCE_VIDEO");
                case 11:
                    STWLoggerHelper.LOGGER.d(Pair.create("MessageVoipView", "setVoipMessageDurationOrCounter"), "CUSTOM_VIEW",
                            "VoIP message boxtype is MISSED_CALL_POC_AUDIO");
                    countText.setBackgroundResource(R.drawable.voip_missed_call_counter_bg);
                    break;
                default:
                    break;
            }
        }

        // Applies the weight chosen above; every path through this method ends here with a weight
        // of 0.7 or 1.
        bodyTextView.setLayoutParams(bodyTextParams);
    }
}
