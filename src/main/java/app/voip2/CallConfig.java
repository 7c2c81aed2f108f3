/*
 * Holds the settings of one call, copied field by field from a CallConfigBuilder. Most fields are
 * final, but threadId, participants, externalParticipants, displayName, isAnonymous, localUri,
 * retryCount and sessionGroupId can be reassigned afterwards. The lists, the map and the Call are
 * shared with the builder by reference rather than copied, so later changes made to those objects
 * through the builder show here too.
 */
package app.voip2;

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.call.Participant;

import java.util.List;
import java.util.Map;

public final class CallConfig {
    /**
     * callType and isOutgoing are the builder's two constructor arguments; every other field may
     * still hold the builder's default.
     */
    public final int callType;
    public final boolean isOutgoing;
    /**
     * This is null if the builder never set a channel group.
     */
    public final Long channelGroupId;
    public final boolean isEmergency;
    public final boolean isBroadcastPTTCall;

    /**
     * This is 2 unless the builder's value was changed, and it is null only if the builder was
     * given null.
     */
    public final Integer callPriority;
    public Integer threadId;
    public List<STWRecipient> participants;
    /** The session's participants by state (the SIP ParticipantList of an incoming call). */
    public final Map<Participant.State, List<VoipParticipant>> participantMap;
    public List<STWRecipient> externalParticipants;
    public final boolean isVisitorChannel;
    public final String visitorId;

    public String displayName;
    public final boolean isConference;
    public final boolean isOnHold;
    public final boolean isMuted;
    public final boolean isRecording;

    public boolean isAnonymous;
    /**
     * Milliseconds since the epoch, read when the builder was created rather than when this config
     * was built. A builder that is kept around before building therefore yields an earlier start
     * time.
     */
    public final long startTime;
    public final String errorMessage;

    public final Call call;
    public final VoipParticipant voipParticipant;
    public final String remoteUri;
    public String localUri;
    public final ForwardedStreamConfig state;
    public final AdvancedTelephonyConfig direction;
    public int retryCount;
    public final boolean isSecure;
    public final boolean isCallIn;
    /** Only the recipients that are available are called. */
    public final boolean forOnlyAvailableRecipients;
    /** The session belongs to a large group (VoipSessionManager sets it on the call). */
    public final boolean isLargeGroup;
    /** The conversation's subject (thread name). */
    public final String conversationName;
    public String sessionGroupId;
    public final boolean withoutDismiss;
    public final boolean deferThreadCreation;
    public final int sipPriorityCode;
    /** The VoIP features the account was allowed when the incoming call arrived (CallFeatureProvider.getFeatures). */
    public final int features;

    /**
     * Every field is copied by plain assignment. A field added to both classes needs its own line
     * here, or it stays at the Java default.
     */
    public CallConfig(CallConfigBuilder builder) {
        this.callType = builder.callType;
        this.isOutgoing = builder.isOutgoing;
        this.callPriority = builder.callPriority;
        this.threadId = builder.threadId;
        this.participants = builder.participants;
        this.participantMap = builder.participantMap;
        this.externalParticipants = builder.externalParticipants;
        this.channelGroupId = builder.channelGroupId;
        this.isVisitorChannel = builder.isVisitorChannel;
        this.visitorId = builder.visitorId;
        this.isEmergency = builder.isEmergency;
        this.isBroadcastPTTCall = builder.isBroadcastPTTCall;
        this.displayName = builder.displayName;
        this.isMuted = builder.isMuted;
        this.isOnHold = builder.isOnHold;
        this.isAnonymous = builder.isAnonymous;
        this.startTime = builder.startTime;
        this.call = builder.call;
        this.voipParticipant = builder.voipParticipant;
        this.remoteUri = builder.remoteUri;
        this.localUri = builder.localUri;
        this.isRecording = builder.isRecording;
        this.state = builder.state;
        this.direction = builder.direction;
        this.retryCount = builder.retryCount;
        this.errorMessage = builder.errorMessage;
        this.isSecure = builder.isSecure;
        this.isConference = builder.isConference;
        this.isCallIn = builder.isCallIn;
        this.forOnlyAvailableRecipients = builder.forOnlyAvailableRecipients;
        this.isLargeGroup = builder.isLargeGroup;
        this.conversationName = builder.conversationName;
        this.sessionGroupId = builder.sessionGroupId;
        this.withoutDismiss = builder.withoutDismiss;
        this.deferThreadCreation = builder.deferThreadCreation;
        this.sipPriorityCode = builder.sipPriorityCode;
        this.features = builder.features;
    }

    @Override
    public final String toString() {
        return "STWCallConfig(callType=" + this.callType + ", isOutgoing=" + this.isOutgoing + ", callPriority=" + this.callPriority + ", threadId=" + this.threadId + ", participants=" + this.participants + ", participantMap=" + this.participantMap + ", externalParticipants=" + this.externalParticipants + ", channelGroupId=" + this.channelGroupId + ", isVisitorChannel=" + this.isVisitorChannel + ", isEmergency=" + this.isEmergency + ", isBroadcastPTTCall=" + this.isBroadcastPTTCall + ", callIn = " + this.isCallIn + ", isAnonymous = " + this.isAnonymous + ")";
    }
}
