/*
 * Renders queued channel events onto a ChannelItemView, one queued entry per handled message. Each
 * entry pairs a ChannelActionType with a (text, type) pair. The handler checks that the view's
 * current session is still a walkie-talkie call and resolves the text into a display name and
 * picture. It then rewrites the view's info text, icons and push button for that action. When the
 * view's delayedInfos queue is empty and its hasDelayedInfo flag is set, it restores the view's
 * normal state and clears the flag. The queue, the flag and currentSessionID all belong to the
 * view, so whatever fills the queue and posts messages shares that state with this handler.
 */
package channel.listeners;

import logging.LogHelper;
import app.util.ContactUtil;
import app.util.StringUtils;
import app.util.VoipCallUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.channel.ChannelItemView;

import java.lang.ref.WeakReference;


import text.StringFormatter;

/**
 * This handler is used with the {@link ChannelItemView}.
 */
public final class ChannelItemViewHandler extends Handler {

    /**
     * The view reference.
     */
    public final WeakReference viewRef;

    /**
     * Constructor.
     *
     * @param pChannelView The view.
     */
    public ChannelItemViewHandler(ChannelItemView pChannelView) {
        // A weak reference lets the view be garbage collected while messages are still pending.
        // Once it is cleared, handleMessage returns without doing anything.
        viewRef = new WeakReference<>(pChannelView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleMessage(Message pMsg) {
        // The reference is a raw WeakReference, so the result has to be cast back to
        // ChannelItemView.
        ChannelItemView mChannelItemView = (ChannelItemView) viewRef.get();

        if (mChannelItemView == null) {
            return;
        }

        // Each message consumes at most one entry. The else branch runs only when nothing is
        // queued.
        if (!mChannelItemView.delayedInfos.isEmpty()) {
            // The entry is removed before any check, so every early return below drops it for good
            // instead of retrying it later.
            final Pair pair = (Pair) mChannelItemView.delayedInfos.poll();
            final ChannelActionType actionType = (ChannelActionType) pair.first;
            // The inner pair is (text, Integer type) and may be null. A null inner pair skips all
            // view updates, so that entry is consumed without any visible effect.
            final Pair userNamePair = (Pair) pair.second;
            // The call is looked up fresh on each message by the view's current session id. If
            // that session has ended, the entry is dropped and only a debug line is logged.
            final STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(mChannelItemView.currentSessionID);
            if (sessionHolder == null) {
                final STWLoggerHelper.LoggerDelegate lLogger = STWLoggerHelper.LOGGER;
                lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                        "VOIP|VOIP_Channel",
                        "sessionHolder is null");
                return;
            }

            // 4 is the walkie-talkie call type
            if (sessionHolder.getCurrentCallType() != 4) {
                // Entries for calls of any other type are discarded the same way as entries with
                // no session.
                final STWLoggerHelper.LoggerDelegate lLogger = STWLoggerHelper.LOGGER;
                lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                        "VOIP|VOIP_Channel",
                        "session type is not WalkieTalkie type");
                return;
            }

            final STWLoggerHelper.LoggerDelegate lLogger = STWLoggerHelper.LOGGER;
            lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                    "VOIP|VOIP_Channel", "actionType : " + actionType);
            // This cast relies on the call-type check above. A type-4 call that is not an
            // STWPTTCall would throw ClassCastException here.
            final STWPTTCall call = (STWPTTCall) sessionHolder;
            // While the call reports someone talking, the whole queue is cleared, and only a
            // TALKING entry carries on. For example, with a queue of [JOINED, LEFT, TALKING] and
            // pocTalking true, JOINED is polled and dropped, and LEFT and TALKING are cleared
            // without ever being shown.
            boolean pocTalking = call.isPocTalking();
            if (pocTalking) {
                lLogger.i(Pair.create("ChannelItemView", "updateProfilePicture"),
                        "VOIP|VOIP_Channel",
                        "ignore received action : " + "actionType" + " = " + actionType
                                + " - pocTalking = " + pocTalking);
                mChannelItemView.delayedInfos.clear();
                if (actionType != ChannelActionType.TALKING) {
                    return;
                }
            }
            if (userNamePair != null) {
                // The second element must be a non-null Integer, because unboxing a null here
                // throws NullPointerException. The first element must be a String or null.
                int customType = (Integer) userNamePair.second;
                String customText = (String) userNamePair.first;
                String displayText;
                // Types 1 and 3 treat the text as a phone number to resolve into a contact. Type 2
                // only swaps the talking icon to a fixed image and shows the text as it is, and
                // any other type also shows the text unchanged.
                if (customType != 1 && customType != 3) {
                    if (customType == 2) {
                        mChannelItemView.channelIconContactTalking.setImageResource(2131231454);
                    }
                    displayText = customText;
                } else {
                    // If the text does not resolve to a PhoneItem, the raw text is shown and the
                    // talking icon keeps whatever image it already had.
                    PhoneItem customPhoneItem = VoipCallUtil.getPhoneItem(mChannelItemView.getContext(), customText);
                    if (customPhoneItem != null) {
                        Context context = mChannelItemView.getContext();
                        String callId = mChannelItemView.currentSessionID;
                        // An empty session id, or a call that has gone away, produces an empty
                        // display text. The contact picture below is still loaded from the phone
                        // item either way.
                        if (!StringUtils.isEmpty(callId)) {
                            STWVCall channelCall = STWCallManager.getInstance().getCallWithID(callId);
                            if (channelCall != null) {
                                ContactItem contactItem = STWContactManager.getInstance()
                                        .getSingleContactByPhoneItem(context, customPhoneItem);
                                if (contactItem != null) {
                                    // A matching contact's display name takes precedence.
                                    // Otherwise the formatted number is used, and the group lookup
                                    // below may override it.
                                    displayText = STWContactManager.getInstance()
                                            .getDisplayNameForContactItem(context, contactItem);
                                } else {
                                    displayText = customPhoneItem.getDisplayNumber();
                                    String internationalNumber = customPhoneItem.getInternationalNumber();
                                    // radio channel numbers show the channel's name instead
                                    if (!StringUtils.isEmpty(internationalNumber)
                                            && internationalNumber.startsWith("rc_")
                                            && channelCall.getCurrentCallType() == 4
                                            && ((STWPTTCall) channelCall).isChannel()
                                            && !StringUtils.isEmpty(callId)) {
                                        // Only the first literal "group:" prefix pattern is
                                        // stripped from the session id to get the group id, so
                                        // "group:1234" becomes "1234". If no group contact is
                                        // found, the display number is kept.
                                        String groupId = callId.replace("group:", "");
                                        ContactItem groupContact = STWContactManager.getInstance()
                                                .getContactByGroupId(context, groupId);
                                        if (groupContact != null) {
                                            displayText = groupContact.getRadioChannelName();
                                        }
                                    }
                                }
                            } else {
                                displayText = "";
                            }
                        } else {
                            displayText = "";
                        }
                        // The picture is resolved by its own contact lookup, separate from the
                        // name path, so it is loaded even when the display text ended up empty.
                        // Without a contact, a fixed default image is set.
                        ContactItem pictureContact = STWContactManager.getInstance()
                                .getSingleContactByPhoneItem(mChannelItemView.getContext(), customPhoneItem);
                        if (pictureContact != null) {
                            DefaultContactIconResources resources =
                                    ContactUtil.getDefaultIconResources(mChannelItemView.getContext());
                            STWContactManager.getInstance()
                                    .loadContactPicture(mChannelItemView.getContext(), mChannelItemView.getLifecycle(),
                                            mChannelItemView.channelIconContactTalking, pictureContact, resources);
                        } else {
                            mChannelItemView.channelIconContactTalking.setImageResource(2131230970);
                        }
                    } else {
                        displayText = customText;
                    }
                }
                // This common layout is applied for every action that has a non-null inner pair.
                // It shows the talker icon and info text and hides the last floor time. Individual
                // cases such as TALKING and ONLY_PARTICIPANT can undo parts of it afterwards.
                mChannelItemView.channelIconContactTalking.setVisibility(View.VISIBLE);
                mChannelItemView.lastFloorTimeText.setVisibility(View.GONE);
                mChannelItemView.infoText.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the priority label's space in the layout while
                // hiding it.
                mChannelItemView.priorityLevelText.setVisibility(View.INVISIBLE);
                // Most cases only put displayText into a formatted string resource. TALKING
                // ignores displayText and rebuilds the view from the live call state instead.
                switch (actionType) {
                    case ONHOLD: {
                        lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                                "VOIP|VOIP_Channel", "update MCPTT channel view for ONHOLD actionType ");
                        mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019408, displayText));
                        break;
                    }
                    case RESUME_FROM_ONHOLD: {
                        lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                                "VOIP|VOIP_Channel", "update MCPTT channel view for RESUME_FROM_ONHOLD actionType ");
                        StringBuilder builder = new StringBuilder();
                        // The resource string is appended directly after the name with no
                        // separator, so any spacing must come from the resource itself.
                        builder.append(displayText).append(mChannelItemView.getContext().getResources().getString(2132017889));
                        mChannelItemView.infoText.setText(builder.toString());
                        break;
                    }
                    case JOINED:
                        lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                                "VOIP|VOIP_Channel", "update MCPTT channel view for JOINED actionType ");
                        mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019406, displayText));
                        break;
                    case LEFT:
                        lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                                "VOIP|VOIP_Channel", "update MCPTT channel view for LEFT actionType ");
                        mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019407, displayText));
                        break;
                    case TALKING: {
                        lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                                "VOIP|VOIP_Channel", "update MCPTT channel view for TALKING actionType ");
                        lLogger.d(Pair.create("ChannelItemView", "refreshUI"), "VOIP|VOIP_Channel",
                                "refresh PushButtonView state");
                        // When multi-channel is not allowed, the case ends here. The visibility
                        // changes made before the switch stay in effect, and displayCurrentState
                        // is not called.
                        boolean multiChannelAllowed = STWCallManager.getInstance()
                                .isMultiChannelAllowed(mChannelItemView.getContext());
                        LogHelper.logValue("mode mcptt :", multiChannelAllowed, lLogger,
                                Pair.create("ChannelItemView", "refreshUI"), "VOIP|VOIP_Channel");
                        if (!multiChannelAllowed) {
                            break;
                        }
                        // The call state is read once into locals so that every branch below works
                        // from the same snapshot. pocTalkingNow is read again rather than reusing
                        // the earlier value.
                        int pushButtonState = call.getPushButtonState();
                        boolean iAmTalking = call.iAmTalking();
                        boolean pocTalkingNow = call.isPocTalking();
                        // The talker's phone item is resolved only for non-empty text, so it is
                        // null otherwise.
                        PhoneItem talkerPhoneItem = !StringUtils.isEmpty(customText)
                                ? VoipCallUtil.getPhoneItem(mChannelItemView.getContext(), customText) : null;
                        boolean supervisoryRevokeFloor = call.isSupervisoryRevokeFloor();
                        boolean reconnecting = call.isReconnecting();
                        boolean allParticipantReconnecting = call.isAllParticipantReconnecting();
                        boolean sessionOnHold = call.isSessionOnHold();
                        int countParticipantInSession = call.getCountParticipantInSession();
                        boolean inLargeGroup = call.isInLargeGroup();
                        // The call's push button state is applied first. Only the
                        // all-participants-reconnecting branch overrides it, with state 8.
                        mChannelItemView.pushButtonView.setPushButtonState(pushButtonState);
                        // The auto-reconnect view is hidden by default, and only the reconnecting
                        // branch shows it again.
                        mChannelItemView.autoReconnectView.setVisibility(View.GONE);
                        // The branches are checked in a fixed priority order: reconnecting, on
                        // hold, empty session, all participants reconnecting, nobody talking, then
                        // someone talking. For example, a call that is both reconnecting and has 0
                        // participants shows only the reconnect view.
                        if (reconnecting) {
                            mChannelItemView.infoText.setVisibility(View.GONE);
                            mChannelItemView.autoReconnectView.setVisibility(View.VISIBLE);
                            mChannelItemView.autoReconnectView.setAutoReconnexionLabels(
                                    mChannelItemView.getContext().getString(2132019400),
                                    mChannelItemView.getContext().getString(2132019404));
                            mChannelItemView.autoReconnectView.setVisibilityImageLoading(true);
                            mChannelItemView.updateTextColors(false);
                        } else if (sessionOnHold) {
                            mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019467));
                            mChannelItemView.channelIconContactTalking.setVisibility(View.GONE);
                            mChannelItemView.updateTextColors(false);
                        } else if (countParticipantInSession <= 0 && !inLargeGroup) {
                            mChannelItemView.infoText.setVisibility(View.VISIBLE);
                            int callStatus = call.getCallStatus();
                            LogHelper.logValue("callStatus value : ", callStatus, lLogger,
                                    Pair.create("ChannelItemView", "refreshUI"), "VOIP|VOIP_Channel");
                            // Call status 3 selects one string, and every other status value
                            // selects the other.
                            if (callStatus != 3) {
                                mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019398));
                            } else {
                                mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019402));
                            }
                            mChannelItemView.channelIconContactTalking.setVisibility(View.GONE);
                            mChannelItemView.updateTextColors(false);
                        } else if (allParticipantReconnecting && !inLargeGroup) {
                            mChannelItemView.pushButtonView.setPushButtonState(8);
                            mChannelItemView.infoText.setVisibility(View.VISIBLE);
                            mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019402));
                            mChannelItemView.channelIconContactTalking.setVisibility(View.GONE);
                            mChannelItemView.updateTextColors(false);
                        } else if (!pocTalkingNow) {
                            // A boolean resource decides whether the push-to-talk hint is shown.
                            // When it is true, the info text is emptied but its visibility is left
                            // as the pre-switch code set it.
                            if (!mChannelItemView.getContext().getResources().getBoolean(2131034178)) {
                                mChannelItemView.infoText.setVisibility(View.VISIBLE);
                                mChannelItemView.infoText.setText(mChannelItemView.getPttButtonInfo());
                            } else {
                                mChannelItemView.infoText.setText("");
                            }
                            mChannelItemView.channelIconContactTalking.setVisibility(View.GONE);
                            mChannelItemView.updateTextColors(false);
                            // The priority label is refreshed only when nobody is talking. The
                            // talking branches below keep it INVISIBLE.
                            mChannelItemView.refreshPriorityLevel();
                        } else {
                            mChannelItemView.priorityLevelText.setVisibility(View.INVISIBLE);
                            // This branch splits on whether the local user holds the floor or
                            // another participant is talking.
                            if (iAmTalking) {
                                mChannelItemView.channelIconContactTalking.setVisibility(View.GONE);
                                if (supervisoryRevokeFloor) {
                                    mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019517));
                                } else {
                                    mChannelItemView.infoText.setText(mChannelItemView.getUserTalkInfo());
                                }
                                mChannelItemView.updateTextColors(true);
                                // Push button state 4 overrides the text set just above with a
                                // different string.
                                if (pushButtonState == 4) {
                                    mChannelItemView.infoText.setVisibility(View.VISIBLE);
                                    mChannelItemView.priorityLevelText.setVisibility(View.INVISIBLE);
                                    mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019490));
                                }
                            } else {
                                // The participant name comes from the call and uses customText as
                                // input. That name, not displayText, is what the talk info below
                                // shows.
                                String currentParticipantName = call.getCurrentParticipantName(customText);
                                int priority = mChannelItemView.computePriority();
                                LogHelper.logValue("hasPriority = ", priority, lLogger,
                                        Pair.create("ChannelItemView", "setViewIncall"),
                                        "VOIP|VOIP_Channel");
                                // Priority 1 marks the button as high priority and switches the
                                // text colors, and priority 2 resets both. Any other value leaves
                                // the button and the colors as they were.
                                if (priority == 1) {
                                    mChannelItemView.pushButtonView.setWithHighPriority(true);
                                    mChannelItemView.updateTextColors(true);
                                } else if (priority == 2) {
                                    mChannelItemView.pushButtonView.setWithHighPriority(false);
                                    mChannelItemView.updateTextColors(false);
                                }
                                // The suffix string is chosen by whether the floor is being
                                // revoked under supervision. It is appended directly after the
                                // participant name.
                                String talkInfo = supervisoryRevokeFloor
                                        ? StringFormatter.newBuilder(currentParticipantName)
                                        .append(mChannelItemView.getContext().getString(2132019516)).toString()
                                        : StringFormatter.newBuilder(currentParticipantName)
                                        .append(mChannelItemView.getContext().getString(2132019487)).toString();
                                mChannelItemView.infoText.setText(talkInfo);
                                mChannelItemView.channelIconContactTalking.setVisibility(View.VISIBLE);
                                mChannelItemView.priorityLevelText.setVisibility(View.INVISIBLE);
                                // The talker picture uses the phone item resolved from customText,
                                // not the one from the display-name lookup above. Without a
                                // contact, the fixed default image is shown.
                                ContactItem talkerContact = STWContactManager.getInstance()
                                        .getSingleContactByPhoneItem(mChannelItemView.getContext(), talkerPhoneItem);
                                if (talkerContact != null) {
                                    DefaultContactIconResources resources =
                                            ContactUtil.getDefaultIconResources(mChannelItemView.getContext());
                                    STWContactManager.getInstance()
                                            .loadContactPicture(mChannelItemView.getContext(),
                                                    mChannelItemView.getLifecycle(),
                                                    mChannelItemView.channelIconContactTalking, talkerContact, resources);
                                } else {
                                    mChannelItemView.channelIconContactTalking.setImageResource(2131230970);
                                }
                            }
                        }
                        // These two calls run after every branch of the TALKING case, as long as
                        // multi-channel is allowed.
                        mChannelItemView.updatePreviousFloorOwnerInfo(call);
                        mChannelItemView.displayCurrentState();
                        break;
                    }
                    case TRY_TO_RECONNECT:
                        lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                                "VOIP|VOIP_Channel", "update MCPTT channel view for TRY_TO_RECONNECT actionType ");
                        // TRY_TO_RECONNECT and RECONNECTED only put the resolved display name into
                        // their own format strings.
                        mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132017288, displayText));
                        break;

                    case RECONNECTED:
                        lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                                "VOIP|VOIP_Channel", "update MCPTT channel view for RECONNECTED actionType ");
                        mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132017287, displayText));
                        break;
                    case ONLY_PARTICIPANT:
                        lLogger.d(Pair.create("ChannelItemView", "updateProfilePicture"),
                                "VOIP|VOIP_Channel", "update MCPTT channel view for ONLY_ONE_PARTICIPANT actionType ");
                        // ONLY_PARTICIPANT hides the talker icon that was just made visible before
                        // the switch. Its text uses the same resource as the empty-session and
                        // all-reconnecting branches.
                        mChannelItemView.channelIconContactTalking.setVisibility(View.GONE);
                        mChannelItemView.lastFloorTimeText.setVisibility(View.GONE);
                        mChannelItemView.infoText.setText(mChannelItemView.getContext().getString(2132019402));
                        break;
                    default:
                        break;
                }
            }
        } else {
            // With the queue drained, the view is returned to its live state and the priority
            // label is refreshed before the flag is cleared. Because of the flag, this restore
            // happens only once per burst of delayed infos.
            if (mChannelItemView.hasDelayedInfo) {
                mChannelItemView.displayCurrentState();
                mChannelItemView.refreshPriorityLevel();
                mChannelItemView.setDelayedInfo(false);
            }
        }
    }

}
