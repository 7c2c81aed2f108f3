/*
 * Forwards participant events of a push-to-talk session to the ChannelItemView it wraps. Each
 * handler that acts first returns unless STWCallManager allows multi-channel mode for the view's
 * context. Join and leave schedule a delayed info message through setDelayedInfo, then recount the
 * participants from the session and refresh the background. Reconnecting and connected only
 * schedule a message, while hold and resume hand off to dedicated view methods with the session
 * cast to STWPTTCall. Refused, reached and invited events are ignored.
 */
package channel.listeners;

import logging.LogHelper;
import app.util.StringUtils;

import android.util.Pair;
import android.util.SparseArray;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.channel.ChannelItemView;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;
import text.StringFormatter;

public final class ChannelParticipantListener implements SessionParticipantEventListener {
    /**
     * The view that all handlers write to; it is set once in the constructor and never replaced.
     */
    public final ChannelItemView channelItemView;

    public ChannelParticipantListener(ChannelItemView channelItemView) {
        this.channelItemView = channelItemView;
    }

    @Override
    public void onParticipantJoined(STWVCall sessionHolder, String participant, int participantStatus) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }

        // The session identifier and the view's current session ID are only logged. Nothing
        // compares them before the event is applied.
        LOGGER.d(Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel", "sessionHolder:" + sessionHolder.getSessionIdentifier());
        LOGGER.d(Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel", "mCurrentSessionID = " + channelItemView.getCurrentSessionID());

        LOGGER.d(Pair.create("ChannelItemView", "actionParticipantJoin"), "VOIP|VOIP_Channel", " VOIP_PARTICIPANT_JOINED");
        // An empty or null participant is logged and dropped, so no message is scheduled and the
        // participant count is not refreshed.
        if (StringUtils.isNullOrEmpty(participant)) {
            LOGGER.d(Pair.create("ChannelItemView", "actionParticipantJoin"), "VOIP|VOIP_Channel", " participant is null");
        } else {
            channelItemView.setDelayedInfo(ChannelActionType.JOINED, participant, participantStatus);
            channelItemView.refreshParticipantCount(sessionHolder);
            channelItemView.updateActiveBackground();
        }
    }

    @Override
    public void onParticipantLeft(STWVCall sessionHolder, String participant, int participantStatus) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }
        LOGGER.d(Pair.create("ChannelItemView", "actionParticipantLeft"), "VOIP|VOIP_Channel", "VOIP_PARTCIPANT_LEFT ");
        // Unlike join, leave checks sessionHolder for null before passing it to
        // refreshParticipantCount. A null session or an empty participant only produces a log
        // line.
        if (sessionHolder == null) {
            LOGGER.d(Pair.create("ChannelItemView", "actionParticipantLeft"), "VOIP|VOIP_Channel", " sessionHolder is null");
        } else if (StringUtils.isNullOrEmpty(participant)) {
            LOGGER.d(Pair.create("ChannelItemView", "actionParticipantLeft"), "VOIP|VOIP_Channel", " phoneItem is null");
        } else {
            channelItemView.setDelayedInfo(ChannelActionType.LEFT, participant, participantStatus);
            channelItemView.refreshParticipantCount(sessionHolder);
            channelItemView.updateActiveBackground();
        }
    }

    @Override
    public void onParticipantReconnecting(STWVCall sessionHolder, String participant, int participantStatus) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }

        // No participant check is made here, so whatever arrives, null included, goes to
        // setDelayedInfo with TRY_TO_RECONNECT. The participant count and background are not
        // refreshed.
        channelItemView.setDelayedInfo(ChannelActionType.TRY_TO_RECONNECT, participant, participantStatus);
    }

    @Override
    public void onParticipantConnected(STWVCall sessionHolder, String participant, int participantStatus) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }

        // Like reconnecting, this only schedules a RECONNECTED message and does not check the
        // participant.
        channelItemView.setDelayedInfo(ChannelActionType.RECONNECTED, participant, participantStatus);
    }

    @Override
    public void onParticipantOnHold(STWVCall sessionHolder, String participant, int participantStatus) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }
        // The cast requires an STWPTTCall session; a null passes the cast and reaches the view
        // method unchanged.
        channelItemView.setNewParticipantOnHold((STWPTTCall) sessionHolder, participant, participantStatus);
    }

    @Override
    public void onParticipantResumed(STWVCall sessionHolder, String participant, int participantStatus) {
        boolean isMultiChannel = STWCallManager.getInstance().isMultiChannelAllowed(channelItemView.getContext());
        LogHelper.logValue("mode mcptt :", isMultiChannel, LOGGER, Pair.create("ChannelItemView", "initEvent"), "VOIP|VOIP_Channel");
        if (!isMultiChannel) {
            return;
        }
        // Resume mirrors hold and hands off to the view's resume method with the same cast.
        channelItemView.setNewParticipantResumed((STWPTTCall) sessionHolder, participant, participantStatus);
    }

    /**
     * Refusal details, including the cos value, are dropped without any view update.
     */
    @Override
    public void onParticipantRefused(STWVCall sessionHolder, String participant, int participantStatus, int cos) {

    }

    @Override
    public void onParticipantReached(STWVCall sessionHolder) {
    }

    @Override
    public void onParticipantInvited(String participant, SparseArray participantsStatus, final STWVCall sessionHolder) {
    }
}
