/*
 * Turns push-to-talk floor-control events for one channel into updates of the ChannelItemView it
 * was built with: the info text, the talking-contact icon, the priority label, the text colours
 * and the active background. Most handlers first ask STWCallManager whether multi-channel mode is
 * allowed for the view's context, and return at once if it is not; revoke and updated skip that
 * check. Release, deny and idle bring back the resting display, with button info text, a hidden
 * talker icon, normal colours and a refreshed priority level. Request and granted switch to
 * highlighted colours, while taken picks its colours from the computed priority.
 */
package channel.listeners;

import app.util.ContactUtil;
import app.util.VoipCallUtil;
import app.util.StringUtils;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.channel.ChannelItemView;

import logging.LogHelper;
import text.StringFormatter;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

public final class ChannelFloorControlListener implements PocFloorControlEventListener {
    /**
     * The only state the listener holds; every handler reads its context from this view and writes
     * its display changes back into it.
     */
    public final ChannelItemView channelItemView;

    public ChannelFloorControlListener(ChannelItemView channelItemView) {
        this.channelItemView = channelItemView;
    }

    /**
     * Brings back the resting display once the floor is released. The pushButtonStatus argument is
     * not read.
     */
    @Override
    public void onFloorControlRelease(STWVCall stwVCall, int pushButtonStatus) {
        // This gate is repeated at the top of each gated handler, so if multi-channel mode is not
        // allowed, the event changes nothing on the view apart from the log line.
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }

        LOGGER.d(Pair.create("ChannelItemView", "onFloorControlRelease"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlRelease");

        // when this bool resource is set, the info text is left empty
        if (!channelItemView.getContext().getResources().getBoolean(2131034178)) {
            channelItemView.getInfoTextView().setVisibility(View.VISIBLE);
            channelItemView.getInfoTextView().setText(channelItemView.getPttButtonInfo());
        } else {
            channelItemView.getInfoTextView().setText("");
        }

        // The talker icon is hidden first, then colours, priority level and background are
        // recomputed, and orientation unlocking comes last. Deny ends with the same sequence, and
        // revoke also unlocks orientation, but idle does not.
        channelItemView.getChannelIconContactTalking().setVisibility(View.GONE);
        channelItemView.updateTextColors(false);
        channelItemView.refreshPriorityLevel();
        channelItemView.updateActiveBackground();
        channelItemView.unlockScreenOrientation();
    }

    /**
     * The reason argument is only logged. The decision rests on the call's own push-button state
     * and floor-deny reason value, so stwVCall must be an STWPTTCall, or the casts below throw
     * ClassCastException.
     */
    @Override
    public void onFloorControlDeny(STWVCall stwVCall, int reason) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }
        int pushButtonStatus = ((STWPTTCall) stwVCall).getPushButtonState();
        LOGGER.d(Pair.create("ChannelItemView", "onFloorControlDeny"), "VOIP|VOIP_Walkie_Talkie",
                StringFormatter.concat("pushButtonStatus = ", reason, " - pushButtonStatusFromCall ", pushButtonStatus));
        // 3: the push button is in the listening state
        if (pushButtonStatus == 3) {
            LOGGER.d(Pair.create("ChannelItemView", "onFloorControlDeny"), "VOIP|VOIP_Walkie_Talkie", "don t update walkieTalkie text info because currentState is STATE_LISTENING");
            return;
        }

        // This is read before branching, but it only matters when the deny reason value is not 3.
        final boolean isOverallDisabled = channelItemView.getContext().getResources().getBoolean(2131034178);
        int floorDenyReasonValue = ((STWPTTCall) stwVCall).getFloorDenyReasonValue();
        // Deny reason value 3 schedules a delayed ONLY_PARTICIPANT message with no participant and
        // status 4, and never checks the resource. For example, reason 3 with the resource set
        // still shows that message instead of blanking the text.
        if (floorDenyReasonValue == 3) {
            channelItemView.setDelayedInfo(ChannelActionType.ONLY_PARTICIPANT, null, 4);
        } else if (!isOverallDisabled) {
            channelItemView.getInfoTextView().setVisibility(View.VISIBLE);
            String floorDenyReasonString = channelItemView.getPttButtonInfo();
            channelItemView.getInfoTextView().setText(floorDenyReasonString);
        } else {
            channelItemView.getInfoTextView().setText("");
        }
        // Every deny that is not in the listening state ends with the same reset as a release,
        // orientation unlock included.
        channelItemView.getChannelIconContactTalking().setVisibility(View.GONE);
        channelItemView.updateTextColors(false);
        channelItemView.refreshPriorityLevel();
        channelItemView.updateActiveBackground();
        channelItemView.unlockScreenOrientation();
    }

    /**
     * Someone holds the floor, possibly this user. The handler hides the last-floor time and the
     * priority label, shows the talker's name with a suffix, shows the talker icon and fills it
     * when it can.
     */
    @Override
    public void onFloorControlTaken(STWVCall sessionHolder, int reason, boolean isMyself, String participant, int participantStatus) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }

        LOGGER.d(Pair.create("ChannelItemView", "onFloorControlTaken"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlTaken");
        channelItemView.getLastFloorTimeTextView().setVisibility(View.GONE);
        // The display name comes from the session for the participant address, so it can differ
        // from the raw address that onFloorControlUpdated shows later.
        String userTalkingName = sessionHolder.getCurrentParticipantName(participant);

        // A computePriority result of 1 selects the high-priority button and highlighted colours,
        // and 2 selects the opposite. Any other value leaves both the button and the colours as
        // they were.
        int hasPriority = channelItemView.computePriority();
        LogHelper.logValue("hasPriority = ", hasPriority, LOGGER, Pair.create("ChannelItemView", "actionInCall"), "VOIP|VOIP_Channel");
        if (hasPriority == 1) {
            channelItemView.getPushButtonView().setWithHighPriority(true);
            channelItemView.updateTextColors(true);
        } else if (hasPriority == 2) {
            channelItemView.getPushButtonView().setWithHighPriority(false);
            channelItemView.updateTextColors(false);
        }

        // isMyself only decides which string resource follows the talker name; in both cases the
        // name comes first.
        String floorControlString = isMyself ?
                StringFormatter.newBuilder(userTalkingName).append(channelItemView.getContext().getString(2132019516)).toString() :
                StringFormatter.newBuilder(userTalkingName).append(channelItemView.getContext().getString(2132019487)).toString();
        channelItemView.getInfoTextView().setText(floorControlString);

        channelItemView.getChannelIconContactTalking().setVisibility(View.VISIBLE);
        channelItemView.getPriorityLevelTextView().setVisibility(View.INVISIBLE);

        // The icon source falls back in steps: the contact picture when the address maps to a
        // phone item with a contact, one fixed drawable when the phone item has no contact, and
        // another when there is no phone item and participantStatus is 2. In any other case,
        // including a null or empty participant, the icon keeps its previous image.
        if (!StringUtils.isNullOrEmpty(participant)) {
            final PhoneItem talkingPhoneItem = VoipCallUtil.getPhoneItemFromAddress(channelItemView.getContext(), participant);
            if (talkingPhoneItem != null) {
                final ContactItem contactItem = STWContactManager.getInstance().getSingleContactByPhoneItem(channelItemView.getContext(), talkingPhoneItem);
                if (contactItem != null) {
                    STWContactManager.getInstance().loadContactPicture(channelItemView.getContext(),
                            channelItemView.getLifecycle(),
                            channelItemView.getChannelIconContactTalking(),
                            contactItem,
                            ContactUtil.getDefaultIconResources(channelItemView.getContext()));
                } else {
                    channelItemView.getChannelIconContactTalking().setImageResource(2131230970);
                }
            } else {
                if (participantStatus == 2) {
                    channelItemView.getChannelIconContactTalking().setImageResource(2131231454);
                }
            }
        }
        channelItemView.updateActiveBackground();
    }

    /**
     * Gives the same resting display as release, except that the screen orientation is not
     * unlocked.
     */
    @Override
    public void onFloorControlIdle(STWVCall stwVCall, int cause) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }

        LOGGER.d(Pair.create("ChannelItemView", "onFloorControlIdle"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlIdle");
        if (!channelItemView.getContext().getResources().getBoolean(2131034178)) {

            channelItemView.getInfoTextView().setVisibility(View.VISIBLE);
            channelItemView.getInfoTextView().setText(channelItemView.getPttButtonInfo());
        } else {
            channelItemView.getInfoTextView().setText("");
        }
        channelItemView.getChannelIconContactTalking().setVisibility(View.GONE);
        channelItemView.updateTextColors(false);
        channelItemView.refreshPriorityLevel();
        channelItemView.updateActiveBackground();
    }

    /**
     * isMyself chooses between a fixed string and getUserTalkInfo(). In both cases the last-floor
     * time and the talker icon are hidden, and the colours switch to highlighted.
     */
    @Override
    public void onFloorControlGranted(STWVCall stwVCall, int cause, boolean isMyself) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }

        LOGGER.d(Pair.create("ChannelItemView", "onFloorControlGranted"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlGranted");

        channelItemView.getLastFloorTimeTextView().setVisibility(View.GONE);
        channelItemView.getChannelIconContactTalking().setVisibility(View.GONE);

        if (isMyself) {
            channelItemView.getInfoTextView().setText(channelItemView.getContext().getString(2132019517));
        } else {
            channelItemView.getInfoTextView().setText(channelItemView.getUserTalkInfo());
        }

        channelItemView.updateTextColors(true);
        channelItemView.updateActiveBackground();
    }

    /**
     * Shows the pending-request string straight away and forces the info text visible. The boolean
     * resource that blanks the text in other handlers is not consulted here.
     */
    @Override
    public void onFloorControlRequest(STWVCall stwVCall, int cause) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }

        LOGGER.d(Pair.create("ChannelItemView", "onFloorControlRequest"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlRequest");

        channelItemView.getInfoTextView().setVisibility(View.VISIBLE);
        channelItemView.getPriorityLevelTextView().setVisibility(View.INVISIBLE);
        channelItemView.getInfoTextView().setText(channelItemView.getContext().getString(2132019490));
        channelItemView.getChannelIconContactTalking().setVisibility(View.GONE);
        channelItemView.getLastFloorTimeTextView().setVisibility(View.GONE);

        channelItemView.updateTextColors(true);
        channelItemView.updateActiveBackground();
    }

    /**
     * Runs without the multi-channel gate. It only logs and unlocks orientation, and leaves the
     * text, icon and colours to other events.
     */
    @Override
    public void onFloorControlRevoke(STWVCall stwVCall, int cause) {
        LOGGER.d(Pair.create("ChannelItemView", "onFloorControlRevoke"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlRevoke");
        channelItemView.unlockScreenOrientation();
    }

    /**
     * Status changes get no reaction here; every view change comes from the more specific
     * callbacks.
     */
    @Override
    public void onNewFloorControlStatus(STWVCall stwVCall, int cause) {

    }

    /**
     * Also runs without the gate. It replaces the info text with the raw participant string plus
     * the same suffix that taken uses for other talkers, with no name lookup and no change to the
     * icon.
     */
    @Override
    public void onFloorControlUpdated(STWVCall sessionHolder, String participant) {
        LOGGER.d(Pair.create("ChannelItemView", "onFloorControlUpdated"), "VOIP", "Floor owner id updated");
        // A null or empty owner returns before the text is touched, so the previous talker text
        // stays on screen.
        if (StringUtils.isNullOrEmpty(participant)) {
            LOGGER.d(Pair.create("ChannelItemView", "onFloorControlUpdated"), "VOIP", "Updated Floor owner is Null or Empty");
            return;
        }

        String userTalkingName = StringFormatter.newBuilder(participant)
                .append(channelItemView.getContext().getString(2132019487))
                .toString();

        channelItemView.getInfoTextView().setText(userTalkingName);
    }

    /**
     * This listener ignores both of these notifications.
     */
    @Override
    public void onNotifyUserTalkingInOtherChannel() {
    }

    @Override
    public void onActivePTTCallChanged() {
    }
}
