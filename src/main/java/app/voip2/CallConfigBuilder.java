package app.voip2;

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.call.Participant;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;

import java.util.List;
import java.util.Map;

/**
 * Mutable builder for CallConfig. The type and direction are fixed at construction, and every
 * other field may be left at its default.
 */
public final class CallConfigBuilder {
    public final int callType;
    public final boolean isOutgoing;

    public Integer callPriority;
    public Integer threadId;
    public List participants;
    public Map<Participant.State, List<VoipParticipant>> participantMap;
    public List externalParticipants;
    public Long channelGroupId;
    public boolean isVisitorChannel;
    public String visitorId;
    public boolean isEmergency;
    public boolean isBroadcastPTTCall;

    public String displayName;
    public boolean isMuted;
    public boolean isOnHold;
    public boolean isConference;
    public boolean isAnonymous;
    public boolean isRecording;
    public int retryCount;
    public boolean isSecure;
    public boolean isCallIn;

    public long startTime;

    public Call call;
    public VoipParticipant voipParticipant;
    public String remoteUri;
    public String localUri;
    public ForwardedStreamConfig state;
    public AdvancedTelephonyConfig direction;
    public String errorMessage;

    // Request settings of a call started through the call API.
    public String conversationName;
    public boolean forOnlyAvailableRecipients;
    public boolean floorRequestOnInvite;
    public CompletionCallback connectionCallback;
    public boolean isLargeGroup;
    /** The session's group id (SessionGroupId of an incoming group call). */
    public String sessionGroupId;
    /** A broadcast conversation is created without dismiss. */
    public boolean withoutDismiss;
    /** No existing thread is searched before the outgoing call's conversation is built. */
    public boolean deferThreadCreation;
    /** The incoming call's SIP priority as its code (CallManager.sipPriorityToCode). */
    public int sipPriorityCode;
    /** The VoIP features the account was allowed when the incoming call arrived (CallFeatureProvider.getFeatures). */
    public int features;

    public CallConfigBuilder(int type, boolean outgoing) {
        this.callType = type;
        this.isOutgoing = outgoing;
        // The default priority is 2 unless a caller overrides it.
        this.callPriority = 2;
        // The start time is taken when the builder is created, not when build happens.
        this.startTime = System.currentTimeMillis();
    }

}
