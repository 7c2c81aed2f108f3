package com.dormeren.smartms.start;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the enum values of the native VoIP library (libSwSmartmsVoip, JNI classes under
 * com.dormeren.smartms.voip), which does not exist on this machine. Each enum of that library takes its
 * constants' values from static native getters; under Robolectric they would all answer 0, so the app's
 * switches could not tell one event or state from another. Here every getter answers a stable value of
 * its own (1, 2, 3 ... in declaration order; Participant.State, which the library ORs into filters,
 * answers one bit each and ALL_PARTICIPANT all of them), the native toString answers the constant's
 * name, and Event's native category answers the CATEGORY_ value its name starts with.
 * Generated from the JNI classes' declarations; each nested class goes in the tests' @Config(shadows = ...).
 */
public final class HostVoipEnums {

    private HostVoipEnums() {
    }

    static String name(int[] values, String[] names, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return names[i];
            }
        }
        return String.valueOf(value);
    }

    /** The value whose name is [name] (what the server writes, e.g. a call invitation's SessionType); 0 when none. */
    static int value(int[] values, String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        return 0;
    }

    /** The value of the CATEGORY_X constant whose X starts the event's name (the longest such X). */
    static int category(int[] values, String[] names, int value) {
        String event = name(values, names, value);
        int best = 0;
        int bestLength = -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith("CATEGORY_")) {
                String prefix = names[i].substring("CATEGORY_".length()) + "_";
                if (event.startsWith(prefix) && prefix.length() > bestLength) {
                    best = values[i];
                    bestLength = prefix.length();
                }
            }
        }
        return best;
    }

    @Implements(className = "com.dormeren.smartms.voip.Call$Hangup")
    public static class CallHangup {
        private static final int[] VALUES = {1, 2};
        private static final String[] NAMES = {"HANGUP", "TERMINATE"};

        @Implementation protected static int nativeGetHangup() { return 1; }
        @Implementation protected static int nativeGetTerminate() { return 2; }
    }

    @Implements(className = "com.dormeren.smartms.voip.Call$RejectReason")
    public static class CallRejectReason {
        private static final int[] VALUES = {1, 2, 3};
        private static final String[] NAMES = {"BUSY", "DECLINE", "TIMEOUT"};

        @Implementation protected static int nativeGetBusy() { return 1; }
        @Implementation protected static int nativeGetDecline() { return 2; }
        @Implementation protected static int nativeGetTimeout() { return 3; }
    }

    @Implements(className = "com.dormeren.smartms.voip.Event")
    public static class Event {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 31, 32, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44};
        private static final String[] NAMES = {"CATEGORY_REGISTER", "CATEGORY_SESSION", "CATEGORY_CALL", "CATEGORY_CALL_PARTICIPANT", "CATEGORY_MONP_CALL", "CALL_CANCELLED", "CALL_CONNECTED", "CALL_DISCONNECTED", "CALL_FAILED", "CALL_INCOMING", "CALL_ON_HOLD", "CALL_PARTICIPANT_INVITED", "CALL_PARTICIPANT_JOINED", "CALL_PARTICIPANT_LEFT", "CALL_PARTICIPANT_LIST", "CALL_PARTICIPANT_ON_HOLD", "CALL_PARTICIPANT_REACHED", "CALL_PARTICIPANT_REFUSED", "CALL_PARTICIPANT_RESUME", "CALL_PARTICIPANT_TRANSFER", "CALL_RECONNECTING", "CALL_RESUMED", "CALL_STARTED", "CALL_STOPPED", "REGISTER_CONNECTED", "REGISTER_DISCONNECTED", "REGISTER_FAILED", "REGISTER_RECONNECTING", "REGISTER_REGISTERED", "REGISTER_STOPPED", "SESSION_DISPATCHER_RENVAVEL_RESPONSE_NOK", "SESSION_RENVAVEL_RESPONSE_NOK", "SESSION_DISPATCHER_RENVAVEL_RESPONSE_OK", "SESSION_RENVAVEL_RESPONSE_OK", "SESSION_SUBSCRIBER_INVITATION_NOK", "SESSION_SUBSCRIBER_INVITATION_OK", "SESSION_TRANSFER_NOK", "SESSION_TRANSFER_OK", "SESSION_UPDATE_NOK", "SESSION_UPDATE_OK", "SESSION_UPDATED", "MONP_CALL_INITIALIZED", "MONP_CALL_PARTICIPANT_ANNOUNCED", "MONP_CALL_PARTICIPANT_LOSS", "MONP_CALL_STATE_UPDATE", "MONP_CALL_STOPPED"};

        @Implementation protected static int nativeGetCategoryRegister() { return 1; }
        @Implementation protected static int nativeGetCategorySession() { return 2; }
        @Implementation protected static int nativeGetCategoryCall() { return 3; }
        @Implementation protected static int nativeGetCategoryCallParticipant() { return 4; }
        @Implementation protected static int nativeGetCategoryMonpCall() { return 5; }
        @Implementation protected static int nativeGetCallCancelled() { return 6; }
        @Implementation protected static int nativeGetCallConnected() { return 7; }
        @Implementation protected static int nativeGetCallDisconnected() { return 8; }
        @Implementation protected static int nativeGetCallFailed() { return 9; }
        @Implementation protected static int nativeGetCallIncoming() { return 10; }
        @Implementation protected static int nativeGetCallOnHold() { return 11; }
        @Implementation protected static int nativeGetCallParticipantInvited() { return 12; }
        @Implementation protected static int nativeGetCallParticipantJoined() { return 13; }
        @Implementation protected static int nativeGetCallParticipantLeft() { return 14; }
        @Implementation protected static int nativeGetCallParticipantList() { return 15; }
        @Implementation protected static int nativeGetCallParticipantOnHold() { return 16; }
        @Implementation protected static int nativeGetCallParticipantReached() { return 17; }
        @Implementation protected static int nativeGetCallParticipantRefused() { return 18; }
        @Implementation protected static int nativeGetCallParticipantResume() { return 19; }
        @Implementation protected static int nativeGetCallParticipantTransfer() { return 20; }
        @Implementation protected static int nativeGetCallReconnecting() { return 21; }
        @Implementation protected static int nativeGetCallResumed() { return 22; }
        @Implementation protected static int nativeGetCallStarted() { return 23; }
        @Implementation protected static int nativeGetCallStopped() { return 24; }
        @Implementation protected static int nativeGetRegisterConnected() { return 25; }
        @Implementation protected static int nativeGetRegisterDisconnected() { return 26; }
        @Implementation protected static int nativeGetRegisterFailed() { return 27; }
        @Implementation protected static int nativeGetRegisterReconnecting() { return 28; }
        @Implementation protected static int nativeGetRegisterRegistered() { return 29; }
        @Implementation protected static int nativeGetRegisterStopped() { return 30; }
        @Implementation protected static int nativeGetSessionRenvavelResponseNok() { return 31; }
        @Implementation protected static int nativeGetSessionRenvavelResponseOk() { return 32; }
        @Implementation protected static int nativeGetSessionSubscriberInvitationNok() { return 33; }
        @Implementation protected static int nativeGetSessionSubscriberInvitationOk() { return 34; }
        @Implementation protected static int nativeGetSessionTransferNok() { return 35; }
        @Implementation protected static int nativeGetSessionTransferOk() { return 36; }
        @Implementation protected static int nativeGetSessionUpdateNok() { return 37; }
        @Implementation protected static int nativeGetSessionUpdateOk() { return 38; }
        @Implementation protected static int nativeGetSessionUpdated() { return 39; }
        @Implementation protected static int nativeGetMonpCallInitialized() { return 40; }
        @Implementation protected static int nativeGetMonpCallParticipantAnnounced() { return 41; }
        @Implementation protected static int nativeGetMonpCallParticipantLoss() { return 42; }
        @Implementation protected static int nativeGetMonpCallStateUpdate() { return 43; }
        @Implementation protected static int nativeGetMonpCallStopped() { return 44; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }

        @Implementation
        protected static int nativeGetGategory(int value) {
            return category(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.MediaType")
    public static class MediaType {
        private static final int[] VALUES = {1, 2, 3, 4, 5};
        private static final String[] NAMES = {"AUDIO", "VIDEO", "AUDIOVIDEO", "FLOORCONTROL", "UNKNOWN"};

        @Implementation protected static int nativeGetAudio() { return 1; }
        @Implementation protected static int nativeGetVideo() { return 2; }
        @Implementation protected static int nativeGetAudioVideo() { return 3; }
        @Implementation protected static int nativeGetFloorControl() { return 4; }
        @Implementation protected static int nativeGetUnknown() { return 5; }

        @Implementation
        protected static int valueFromString(String name) {
            return value(VALUES, NAMES, name);
        }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.SessionSipPriority")
    public static class SessionSipPriority {
        private static final int[] VALUES = {1, 2, 3, 4, 5};
        private static final String[] NAMES = {"NON_URGENT", "NORMAL", "URGENT", "EMERGENCY", "UNKNOWN"};

        @Implementation protected static int nativeGetNonUrgent() { return 1; }
        @Implementation protected static int nativeGetNormal() { return 2; }
        @Implementation protected static int nativeGetUrgent() { return 3; }
        @Implementation protected static int nativeGetEmergency() { return 4; }
        @Implementation protected static int nativeGetUnknown() { return 5; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.SessionType")
    public static class SessionType {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        private static final String[] NAMES = {"FREECALL", "WALKIETALKIE", "LIVESTREAM", "CONFERENCE", "AMBIENT_LISTENING", "PHONE", "MCX_PREARRANGED", "MCX_CHAT_GROUP_CALL", "MCX_PRIVATE", "MCX_MONP_GROUP_CALL", "UNKNOWN"};

        @Implementation protected static int nativeGetFreecall() { return 1; }
        @Implementation protected static int nativeGetWalkietalkie() { return 2; }
        @Implementation protected static int nativeGetLivestream() { return 3; }
        @Implementation protected static int nativeGetConference() { return 4; }
        @Implementation protected static int nativeGetAmbientListening() { return 5; }
        @Implementation protected static int nativeGetPhone() { return 6; }
        @Implementation protected static int nativeGetMcxPrearranged() { return 7; }
        @Implementation protected static int nativeGetMcxChatGroupCall() { return 8; }
        @Implementation protected static int nativeGetMcxPrivate() { return 9; }
        @Implementation protected static int nativeGetMcxMonpGroupCall() { return 10; }
        @Implementation protected static int nativeGetUnknown() { return 11; }

        @Implementation
        protected static int valueFromString(String name) {
            return value(VALUES, NAMES, name);
        }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.SrtpKeyingProtocol")
    public static class SrtpKeyingProtocol {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7};
        private static final String[] NAMES = {"NONE", "DTLS_SRTP", "SDES", "UNIQUE_KEY", "EXTERNAL", "HYBRID", "MAX"};

        @Implementation protected static int nativeGetSrtpKeyingProtocolNone() { return 1; }
        @Implementation protected static int nativeGetSrtpKeyingProtocolDtlsSrtp() { return 2; }
        @Implementation protected static int nativeGetSrtpKeyingProtocolSdes() { return 3; }
        @Implementation protected static int nativeGetSrtpKeyingProtocolUniqueKey() { return 4; }
        @Implementation protected static int nativeGetSrtpKeyingProtocolExternal() { return 5; }
        @Implementation protected static int nativeGetSrtpKeyingProtocolHybrid() { return 6; }
        @Implementation protected static int nativeGetSrtpKeyingProtocolMax() { return 7; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.Transport")
    public static class Transport {
        private static final int[] VALUES = {1, 2, 3, 4};
        private static final String[] NAMES = {"UDP", "TCP", "TLS", "UNKNOWN"};

        @Implementation protected static int nativeGetUdp() { return 1; }
        @Implementation protected static int nativeGetTcp() { return 2; }
        @Implementation protected static int nativeGetTls() { return 3; }
        @Implementation protected static int nativeGetUnknown() { return 4; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.Utils$Check")
    public static class UtilsCheck {
        private static final int[] VALUES = {1, 2, 3};
        private static final String[] NAMES = {"CHECK_NO", "CHECK_IF_AVAILABLE", "CHECK_FORCE"};

        @Implementation protected static int nativeGetCheckNo() { return 1; }
        @Implementation protected static int nativeGetCheckIfAvailable() { return 2; }
        @Implementation protected static int nativeGetCheckForce() { return 3; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.VideoCaptureSource")
    public static class VideoCaptureSource {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        private static final String[] NAMES = {"DUMMY", "UNKNOWN", "SCREEN_SHARING", "CANVAS", "FILE", "YUV", "CAMERA", "CAMERA_UVC", "RTSP", "FEED"};

        @Implementation protected static int nativeGetDummy() { return 1; }
        @Implementation protected static int nativeGetUnknown() { return 2; }
        @Implementation protected static int nativeGetScreenSharing() { return 3; }
        @Implementation protected static int nativeGetCanvas() { return 4; }
        @Implementation protected static int nativeGetFile() { return 5; }
        @Implementation protected static int nativeGetYuv() { return 6; }
        @Implementation protected static int nativeGetCamera() { return 7; }
        @Implementation protected static int nativeGetCameraUvc() { return 8; }
        @Implementation protected static int nativeGetRtsp() { return 9; }
        @Implementation protected static int nativeGetFeed() { return 10; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.audio.Io")
    public static class AudioIo {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8};
        private static final String[] NAMES = {"AAUDIO", "BUFFER", "DUMMY", "FILE", "JAVA", "OPENSL_ES", "SINK", "UNKNOWN"};

        @Implementation protected static int nativeGetAAudio() { return 1; }
        @Implementation protected static int nativeGetBuffer() { return 2; }
        @Implementation protected static int nativeGetDummy() { return 3; }
        @Implementation protected static int nativeGetFile() { return 4; }
        @Implementation protected static int nativeGetJava() { return 5; }
        @Implementation protected static int nativeGetOpensles() { return 6; }
        @Implementation protected static int nativeGetSink() { return 7; }
        @Implementation protected static int nativeGetUnknown() { return 8; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.audio.LibraryType")
    public static class AudioLibraryType {
        private static final int[] VALUES = {1, 2, 3, 4};
        private static final String[] NAMES = {"JAVA", "OPENSL_ES", "AAUDIO", "UNKNOWN"};

        @Implementation protected static int getJava() { return 1; }
        @Implementation protected static int getOpensles() { return 2; }
        @Implementation protected static int getAAudio() { return 3; }
        @Implementation protected static int getUnknown() { return 4; }

        @Implementation
        protected static String stringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.audio.Panning")
    public static class AudioPanning {
        private static final int[] VALUES = {1, 2, 3, 4};
        private static final String[] NAMES = {"BOTH", "LEFT", "NONE", "RIGHT"};

        @Implementation protected static int nativeGetBoth() { return 1; }
        @Implementation protected static int nativeGetLeft() { return 2; }
        @Implementation protected static int nativeGetNone() { return 3; }
        @Implementation protected static int nativeGetRight() { return 4; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.Dtmf")
    public static class CallDtmf {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
        private static final String[] NAMES = {"DTMF_0", "DTMF_1", "DTMF_2", "DTMF_3", "DTMF_4", "DTMF_5", "DTMF_6", "DTMF_7", "DTMF_8", "DTMF_9", "DTMF_A", "DTMF_B", "DTMF_C", "DTMF_D", "DTMF_POUND", "DTMF_STAR", "FLASH"};

        @Implementation protected static int nativeGetDtmf0() { return 1; }
        @Implementation protected static int nativeGetDtmf1() { return 2; }
        @Implementation protected static int nativeGetDtmf2() { return 3; }
        @Implementation protected static int nativeGetDtmf3() { return 4; }
        @Implementation protected static int nativeGetDtmf4() { return 5; }
        @Implementation protected static int nativeGetDtmf5() { return 6; }
        @Implementation protected static int nativeGetDtmf6() { return 7; }
        @Implementation protected static int nativeGetDtmf7() { return 8; }
        @Implementation protected static int nativeGetDtmf8() { return 9; }
        @Implementation protected static int nativeGetDtmf9() { return 10; }
        @Implementation protected static int nativeGetDtmfA() { return 11; }
        @Implementation protected static int nativeGetDtmfB() { return 12; }
        @Implementation protected static int nativeGetDtmfC() { return 13; }
        @Implementation protected static int nativeGetDtmfD() { return 14; }
        @Implementation protected static int nativeGetDtmfPound() { return 15; }
        @Implementation protected static int nativeGetDtmfStar() { return 16; }
        @Implementation protected static int nativeGetFlash() { return 17; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.FloorControl$DenyReason")
    public static class CallFloorControlDenyReason {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8};
        private static final String[] NAMES = {"ANOTHER_CLIENT_HAS_PERMISSION", "INTERNAL_SERVER_ERROR", "ONLY_ONE_PARTICIPANT", "RETRY_AFTER_TIMER_NOT_EXPIRED", "RECEIVE_ONLY", "NO_RESOURCES", "QUEUE_FULL", "OTHER"};

        @Implementation protected static int nativeGetAnotherClientHasPermission() { return 1; }
        @Implementation protected static int nativeGetInternalServerError() { return 2; }
        @Implementation protected static int nativeGetOnlyOneParticipant() { return 3; }
        @Implementation protected static int nativeGetRetryAfterTimerNotExpired() { return 4; }
        @Implementation protected static int nativeGetReceiveOnly() { return 5; }
        @Implementation protected static int nativeGetNoResources() { return 6; }
        @Implementation protected static int nativeGetQueueFull() { return 7; }
        @Implementation protected static int nativeGetOther() { return 8; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.FloorControl$Event")
    public static class CallFloorControlEvent {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        private static final String[] NAMES = {"REQUEST", "RELEASE", "IDLE", "TAKEN", "GRANTED", "REQUEST_TIMEOUT", "DENY", "REVOKE", "RELEASE_TIMEOUT", "QUEUED", "STOP_TALKING_WARNING", "EXT_FLOOR_OWNER_USER_ID_UPDATE"};

        @Implementation protected static int nativeGetRequest() { return 1; }
        @Implementation protected static int nativeGetRelease() { return 2; }
        @Implementation protected static int nativeGetIdle() { return 3; }
        @Implementation protected static int nativeGetTaken() { return 4; }
        @Implementation protected static int nativeGetGranted() { return 5; }
        @Implementation protected static int nativeGetRequestTimeout() { return 6; }
        @Implementation protected static int nativeGetDeny() { return 7; }
        @Implementation protected static int nativeGetRevoke() { return 8; }
        @Implementation protected static int nativeGetReleaseTimeout() { return 9; }
        @Implementation protected static int nativeGetQueued() { return 10; }
        @Implementation protected static int nativeGetStopTalkingWarning() { return 11; }
        @Implementation protected static int nativeGetExtFloorOwnerUserIdUpdate() { return 12; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.FloorControl$RevokeReason")
    public static class CallFloorControlRevokeReason {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6};
        private static final String[] NAMES = {"ONLY_ONE_PARTICIPANT", "MEDIABURST_TOO_LONG", "NO_PERMISSION", "PREEMPTED", "NO_RESOURCES", "OTHER"};

        @Implementation protected static int nativeGetOnlyOneParticipant() { return 1; }
        @Implementation protected static int nativeGetMediaburstTooLong() { return 2; }
        @Implementation protected static int nativeGetNoPermission() { return 3; }
        @Implementation protected static int nativeGetPreempted() { return 4; }
        @Implementation protected static int nativeGetNoResources() { return 5; }
        @Implementation protected static int nativeGetOther() { return 6; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.FloorControl$State")
    public static class CallFloorControlState {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6};
        private static final String[] NAMES = {"START_STOP", "HAS_NO_PERMISSION", "PENDING_REQUEST", "HAS_PERMISSION", "PENDING_RELEASE", "INACTIVE"};

        @Implementation protected static int nativeGetStartStop() { return 1; }
        @Implementation protected static int nativeGetHasNoPermission() { return 2; }
        @Implementation protected static int nativeGetPendingRequest() { return 3; }
        @Implementation protected static int nativeGetHasPermission() { return 4; }
        @Implementation protected static int nativeGetPendingRelease() { return 5; }
        @Implementation protected static int nativeGetInactive() { return 6; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.Geolocation")
    public static class CallGeolocation {
        private static final int[] VALUES = {1, 2, 3, 4, 5};
        private static final String[] NAMES = {"LATITUDE", "LONGITUDE", "ALTITUDE", "ADDRESS", "UNKNOWN"};

        @Implementation protected static int nativeGetLatitude() { return 1; }
        @Implementation protected static int nativeGetLongitude() { return 2; }
        @Implementation protected static int nativeGetAltitude() { return 3; }
        @Implementation protected static int nativeGetAddress() { return 4; }
        @Implementation protected static int nativeGetUnknown() { return 5; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.Mbms$Event")
    public static class CallMbmsEvent {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8};
        private static final String[] NAMES = {"USAGE_INFO_ANNOUNCEMENT", "LISTENING_STATUS_GENERAL_PURPOSE_LISTENING", "LISTENING_STATUS_GENERAL_PURPOSE_NOT_LISTENING", "LISTENING_STATUS_SESSION_ID_LISTENING", "LISTENING_STATUS_SESSION_ID_NOT_LISTENING", "MAP_GROUP_TO_BEARER", "UNMAP_GROUP_TO_BEARER", "SHUTDOWN"};

        @Implementation protected static int nativeGetUsageInfoAnnouncement() { return 1; }
        @Implementation protected static int nativeGetListeningStatusGeneralPurposeListening() { return 2; }
        @Implementation protected static int nativeGetListeningStatusGeneralPurposeNotListening() { return 3; }
        @Implementation protected static int nativeGetListeningStatusSessionIdListening() { return 4; }
        @Implementation protected static int nativeGetListeningStatusSessionIdNotListening() { return 5; }
        @Implementation protected static int nativeGetMapGroupToBearer() { return 6; }
        @Implementation protected static int nativeGetUnmapGroupToBearer() { return 7; }
        @Implementation protected static int nativeGetShutdown() { return 8; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.Mcptt$Event")
    public static class CallMcpttEvent {
        private static final int[] VALUES = {1, 2, 3, 4};
        private static final String[] NAMES = {"MBMS_USAGE_INFO_ANNOUNCEMENT", "MAP_GROUP_TO_BEARER", "UNMAP_GROUP_TO_BEARER", "MBMS_SHUTDOWN"};

        @Implementation protected static int getMbmsUsageInfoAnnouncement() { return 1; }
        @Implementation protected static int getMbmsMapGroupToBearer() { return 2; }
        @Implementation protected static int getMbmsUnmapGroupToBearer() { return 3; }
        @Implementation protected static int getMbmsShutdown() { return 4; }

        @Implementation
        protected static String stringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.Media$Event")
    public static class CallMediaEvent {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42};
        private static final String[] NAMES = {"AUDIO_CAPTURE_BEFORE_OPEN", "AUDIO_CAPTURE_AFTER_CLOSE", "AUDIO_CAPTURE_READY", "AUDIO_CAPTURE_ERROR", "AUDIO_CAPTURE_ENDED", "AUDIO_CAPTURE_PREEMPTED", "AUDIO_CAPTURE_VOLUME", "AUDIO_PLAY_BEFORE_OPEN", "AUDIO_PLAY_AFTER_CLOSE", "AUDIO_PLAY_READY", "AUDIO_PLAY_ERROR", "AUDIO_PLAY_ENDED", "AUDIO_PLAY_PREEMPTED", "AUDIO_PLAY_VOLUME", "AUDIO_TRANSPORT_RTT", "AUDIO_TRANSPORT_SWITCH_TO_TCP", "AUDIO_BANDWIDTH", "AUDIO_SRTP_PROTECT_ERROR", "AUDIO_SRTP_UNPROTECT_ERROR", "AUDIO_SRTCP_PROTECT_ERROR", "AUDIO_SRTCP_UNPROTECT_ERROR", "VIDEO_CAPTURE_BEFORE_OPEN", "VIDEO_CAPTURE_AFTER_CLOSE", "VIDEO_CAPTURE_READY", "VIDEO_CAPTURE_ERROR", "VIDEO_CAPTURE_ENDED", "VIDEO_CAPTURE_UPDATED", "VIDEO_PLAY_BEFORE_OPEN", "VIDEO_PLAY_AFTER_CLOSE", "VIDEO_PLAY_READY", "VIDEO_PLAY_ERROR", "VIDEO_PLAY_ENDED", "VIDEO_TRANSPORT_RTT", "VIDEO_TRANSPORT_SWITCH_TO_TCP", "VIDEO_BANDWIDTH", "VIDEO_SRTP_PROTECT_ERROR", "VIDEO_SRTP_UNPROTECT_ERROR", "VIDEO_SRTCP_PROTECT_ERROR", "VIDEO_SRTCP_UNPROTECT_ERROR", "QOS", "BURST_RECORDED_RECEIVED", "BURST_RECORDED_SENT"};

        @Implementation protected static int nativeGetAudioCaptureBeforeOpen() { return 1; }
        @Implementation protected static int nativeGetAudioCaptureAfterClose() { return 2; }
        @Implementation protected static int nativeGetAudioCaptureReady() { return 3; }
        @Implementation protected static int nativeGetAudioCaptureError() { return 4; }
        @Implementation protected static int nativeGetAudioCaptureEnded() { return 5; }
        @Implementation protected static int nativeGetAudioCapturePreempted() { return 6; }
        @Implementation protected static int nativeGetAudioCaptureVolume() { return 7; }
        @Implementation protected static int nativeGetAudioPlayBeforeOpen() { return 8; }
        @Implementation protected static int nativeGetAudioPlayAfterClose() { return 9; }
        @Implementation protected static int nativeGetAudioPlayReady() { return 10; }
        @Implementation protected static int nativeGetAudioPlayError() { return 11; }
        @Implementation protected static int nativeGetAudioPlayEnded() { return 12; }
        @Implementation protected static int nativeGetAudioPlayPreempted() { return 13; }
        @Implementation protected static int nativeGetAudioPlayVolume() { return 14; }
        @Implementation protected static int nativeGetAudioTransportRtt() { return 15; }
        @Implementation protected static int nativeGetAudioTransportSwitchToTcp() { return 16; }
        @Implementation protected static int nativeGetAudioBandwidth() { return 17; }
        @Implementation protected static int nativeGetAudioSrtpProtectError() { return 18; }
        @Implementation protected static int nativeGetAudioSrtpUnprotectError() { return 19; }
        @Implementation protected static int nativeGetAudioSrtcpProtectError() { return 20; }
        @Implementation protected static int nativeGetAudioSrtcpUnprotectError() { return 21; }
        @Implementation protected static int nativeGetVideoCaptureBeforeOpen() { return 22; }
        @Implementation protected static int nativeGetVideoCaptureAfterClose() { return 23; }
        @Implementation protected static int nativeGetVideoCaptureReady() { return 24; }
        @Implementation protected static int nativeGetVideoCaptureError() { return 25; }
        @Implementation protected static int nativeGetVideoCaptureEnded() { return 26; }
        @Implementation protected static int nativeGetVideoCaptureUpdated() { return 27; }
        @Implementation protected static int nativeGetVideoPlayBeforeOpen() { return 28; }
        @Implementation protected static int nativeGetVideoPlayAfterClose() { return 29; }
        @Implementation protected static int nativeGetVideoPlayReady() { return 30; }
        @Implementation protected static int nativeGetVideoPlayError() { return 31; }
        @Implementation protected static int nativeGetVideoPlayEnded() { return 32; }
        @Implementation protected static int nativeGetVideoTransportRtt() { return 33; }
        @Implementation protected static int nativeGetVideoTransportSwitchToTcp() { return 34; }
        @Implementation protected static int nativeGetVideoBandwidth() { return 35; }
        @Implementation protected static int nativeGetVideoSrtpProtectError() { return 36; }
        @Implementation protected static int nativeGetVideoSrtpUnprotectError() { return 37; }
        @Implementation protected static int nativeGetVideoSrtcpProtectError() { return 38; }
        @Implementation protected static int nativeGetVideoSrtcpUnprotectError() { return 39; }
        @Implementation protected static int nativeGetQos() { return 40; }
        @Implementation protected static int nativeGetAudioBurstRecordedReceived() { return 41; }
        @Implementation protected static int nativeGetAudioBurstRecordedSent() { return 42; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.Participant$State")
    public static class CallParticipantState {
        private static final int[] VALUES = {16383, 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};
        private static final String[] NAMES = {"ALL_PARTICIPANT", "ATTENDING", "ATTENDING_ONHOLD", "BUSY", "CREATED", "CUG_DENIED", "DECLINED", "FEATURE_NOT_ALLOWED", "HUNGUP", "INVITED", "REACHED", "RECONNECTING", "UNANSWERING", "UNKNOWN", "UNREACHABLE"};

        @Implementation protected static int nativeGetAll() { return 16383; }
        @Implementation protected static int nativeGetAttending() { return 1; }
        @Implementation protected static int nativeGetAttendingOnhold() { return 2; }
        @Implementation protected static int nativeGetBusy() { return 4; }
        @Implementation protected static int nativeGetCreated() { return 8; }
        @Implementation protected static int nativeGetCugDenied() { return 16; }
        @Implementation protected static int nativeGetDeclined() { return 32; }
        @Implementation protected static int nativeGetFeatureNotAllowed() { return 64; }
        @Implementation protected static int nativeGetHungup() { return 128; }
        @Implementation protected static int nativeGetInvited() { return 256; }
        @Implementation protected static int nativeGetReached() { return 512; }
        @Implementation protected static int nativeGetReconnecting() { return 1024; }
        @Implementation protected static int nativeGetUnanswering() { return 2048; }
        @Implementation protected static int nativeGetUnknown() { return 4096; }
        @Implementation protected static int nativeGetUnreachable() { return 8192; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.SrtpKey$Suite")
    public static class CallSrtpKeySuite {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        private static final String[] NAMES = {"NO_CIPHER_NO_AUTH", "AES_128_SHA1_80", "AES_128_SHA1_32", "AES_128_NO_AUTH", "NO_CIPHER_SHA1_80", "AES_256_SHA1_80", "AES_256_SHA1_32", "AEAD_AES_128_GCM", "AEAD_AES_256_GCM"};

        @Implementation protected static int nativeGetNoCipherNoAuth() { return 1; }
        @Implementation protected static int nativeGetAes128Sha180() { return 2; }
        @Implementation protected static int nativeGetAes128Sha132() { return 3; }
        @Implementation protected static int nativeGetAes128NoAuth() { return 4; }
        @Implementation protected static int nativeGetNoCipherSha180() { return 5; }
        @Implementation protected static int nativeGetAes256Sha180() { return 6; }
        @Implementation protected static int nativeGetAes256Sha132() { return 7; }
        @Implementation protected static int nativeGetAeadAes128Gcm() { return 8; }
        @Implementation protected static int nativeGetAeadAes256Gcm() { return 9; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.State")
    public static class CallState {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        private static final String[] NAMES = {"UNKNOWN", "CREATED", "CONNECTING", "CONNECTED", "STARTING", "INCALL", "ENDING", "AUTORECONNECTING", "ENDED", "MONP_GROUP_CALL_CONTROL_S1_START_STOP", "MONP_GROUP_CALL_CONTROL_S2_WAITING_FOR_CALL_ANNOUNCEMENT", "MONP_GROUP_CALL_CONTROL_S3_PART_OF_ONGOING_CALL", "MONP_GROUP_CALL_CONTROL_S4_PENDING_USER_ACTION_WITHOUT_CONFIRM_INDICATION", "MONP_GROUP_CALL_CONTROL_S5_PENDING_USER_ACTION_WITH_CONFIRM_INDICATION", "MONP_GROUP_CALL_CONTROL_S6_IGNORING_INCOMING_CALL_ANNOUNCEMENTS", "MONP_GROUP_CALL_CONTROL_S7_WAITING_FOR_CALL_ANNOUNCEMENT_AFTER_CALL_RELEASE"};

        @Implementation protected static int nativeGetUnknown() { return 1; }
        @Implementation protected static int nativeGetCreated() { return 2; }
        @Implementation protected static int nativeGetConnecting() { return 3; }
        @Implementation protected static int nativeGetConnected() { return 4; }
        @Implementation protected static int nativeGetStarting() { return 5; }
        @Implementation protected static int nativeGetIncall() { return 6; }
        @Implementation protected static int nativeGetEnding() { return 7; }
        @Implementation protected static int nativeGetAutoreconnecting() { return 8; }
        @Implementation protected static int nativeGetEnded() { return 9; }
        @Implementation protected static int nativeGetMonpGroupCallControlS1StartStop() { return 10; }
        @Implementation protected static int nativeGetMonpGroupCallControlS2WaitingForCallAnnouncement() { return 11; }
        @Implementation protected static int nativeGetMonpGroupCallControlS3PartOfOngoingCall() { return 12; }
        @Implementation protected static int nativeGetMonpGroupCallControlS4PendingUserActionWithoutConfirmIndication() { return 13; }
        @Implementation protected static int nativeGetMonpGroupCallControlS5OendingUserActionWithConfirmIndication() { return 14; }
        @Implementation protected static int nativeGetMonpGroupCallControlS6IgnoringIncomingCallAnnouncements() { return 15; }
        @Implementation protected static int nativeGetMonpGroupCallControlS7WaitingForCallAnnouncementAfterCallRelease() { return 16; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.call.StoppedReason")
    public static class CallStoppedReason {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
        private static final String[] NAMES = {"UNKNOWN", "CANCELLED", "DISCONNECTION", "BYE_SENT", "BYE_RECEIVED", "BYE_RECEIVED_NOT_ALLOWED", "BYE_RECEIVED_CALL_REPLACED", "BYE_RECEIVED_INITIATOR_LEFT", "BYE_RECEIVED_GROUP_REMOVED", "BYE_RECEIVED_HANG_TIME", "BYE_RECEIVED_TERMINATED", "BYE_RECEIVED_NO_ATTENDING_SUBSCRIBER", "BYE_RECEIVED_INVALID_INVITATION_URL", "AUTORECONNECTION_TIMEOUT", "SW_VOIP_CALL_STOPPED_ON_NETWORK_ERROR", "SW_VOIP_CALL_STOPPED_ON_INTERNAL_ERROR", "SW_VOIP_CALL_STOPPED_ON_REQUEST"};

        @Implementation protected static int nativeGetUnknown() { return 1; }
        @Implementation protected static int nativeGetCancelled() { return 2; }
        @Implementation protected static int nativeGetDisconnection() { return 3; }
        @Implementation protected static int nativeGetByeSent() { return 4; }
        @Implementation protected static int nativeGetByeReceived() { return 5; }
        @Implementation protected static int nativeGetByeReceivedNotAllowed() { return 6; }
        @Implementation protected static int nativeGetByeReceivedCallReplaced() { return 7; }
        @Implementation protected static int nativeGetByeReceivedInitiatorLeft() { return 8; }
        @Implementation protected static int nativeGetByeReceivedGroupRemoved() { return 9; }
        @Implementation protected static int nativeGetByeReceivedHangTime() { return 10; }
        @Implementation protected static int nativeGetByeReceivedTerminated() { return 11; }
        @Implementation protected static int nativeGetByeReceivedNoAttendingSubscriber() { return 12; }
        @Implementation protected static int nativeGetByeReceivedInvalidInvitationUrl() { return 13; }
        @Implementation protected static int nativeGetAutoreconnectionTimeout() { return 14; }
        @Implementation protected static int nativeGetOnNetworkError() { return 15; }
        @Implementation protected static int nativeGetOnInternalError() { return 16; }
        @Implementation protected static int nativeGetOnRequest() { return 17; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.file.Player$Event")
    public static class FilePlayerEvent {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        private static final String[] NAMES = {"AUDIO_ENDED", "AUDIO_ERROR", "EOF", "ERROR", "NEW", "PAUSED", "AUDIO_READY", "RESUME", "STARTED", "STOPPED", "VOLUME"};

        @Implementation protected static int nativeGetAudioEnded() { return 1; }
        @Implementation protected static int nativeGetAudioError() { return 2; }
        @Implementation protected static int nativeGetEof() { return 3; }
        @Implementation protected static int nativeGetError() { return 4; }
        @Implementation protected static int nativeGetNew() { return 5; }
        @Implementation protected static int nativeGetPaused() { return 6; }
        @Implementation protected static int nativeGetReady() { return 7; }
        @Implementation protected static int nativeGetResume() { return 8; }
        @Implementation protected static int nativeGetStarted() { return 9; }
        @Implementation protected static int nativeGetStopped() { return 10; }
        @Implementation protected static int nativeGetVolumeEvent() { return 11; }

        @Implementation
        protected static String eventToString(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.file.Tag")
    public static class FileTag {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6};
        private static final String[] NAMES = {"SESSION_ID", "BURST_START", "FLOOR_OWNER_MSISDN", "FLOOR_OWNER_ALIAS", "FLOOR_OWNER_FIRSTNAME", "FLOOR_OWNER_LASTNAME"};

        @Implementation protected static int nativeGetSessionId() { return 1; }
        @Implementation protected static int nativeGetBurstStart() { return 2; }
        @Implementation protected static int nativeGetFloorOwnerMsisdn() { return 3; }
        @Implementation protected static int nativeGetFloorOwnerAlias() { return 4; }
        @Implementation protected static int nativeGetFloorOwnerFirstname() { return 5; }
        @Implementation protected static int nativeGetFloorOwnerLastname() { return 6; }

        @Implementation
        protected static String tagToString(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.ua.DialogError")
    public static class UaDialogError {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
        private static final String[] NAMES = {"SUCCESS", "ACCOUNT_NOT_EXIST", "AUTH_BAD_PASSWORD", "UNAUTHORIZED_MSISDN", "SUBSCRIBER_BLOCKED", "SUBSCRIBER_DISABLED", "SUBSCRIBER_UNASSIGNED", "ORGANIZATION_BLOCKED", "ORGANIZATION_EXPIRED", "CALL_OUT_FAILED", "CALL_OUT_BUSY", "UNKNOWN_SESSION_ID", "SERVICE_UNAVAILABLE", "FEATURE_NOT_ALLOWED", "CUG_DENIED", "NO_RESOURCE", "CHANNEL_FULL", "MISSING_SDP", "INVALID_INVITE", "INTERNAL_SERVER_ERROR", "INCOMING_SIP_INVITES_LIMIT_REACHED", "INCOMING_SIP_MESSAGES_LIMIT_REACHED", "INCOMING_SIP_REGISTERS_LIMIT_REACHED", "FAILED_AUTHENTICATION_LIMIT_REACHED", "TOO_MANY_PARTICIPANTS", "MSG_INVALID", "MSG_TOO_MANY_RECIPIENTS", "NO_INVITED_SUBSCRIBERS", "OPENID_TOKEN_EXPIRED", "INVALID_INVITATION_URL", "BLOCKED_BY_CALL_BARRING", "INTERNAL_ERROR", "TIMEOUT", "ALREADY_ONGOING_SESSION"};

        @Implementation protected static int nativeGetSuccess() { return 1; }
        @Implementation protected static int nativeGetAccountNotExist() { return 2; }
        @Implementation protected static int nativeGetAuthBadPassword() { return 3; }
        @Implementation protected static int nativeGetUnauthorizedMsisdn() { return 4; }
        @Implementation protected static int nativeGetSubscriberBlocked() { return 5; }
        @Implementation protected static int nativeGetSubscriberDisabled() { return 6; }
        @Implementation protected static int nativeGetSubscriberUnassigned() { return 7; }
        @Implementation protected static int nativeGetOrganizationBlocked() { return 8; }
        @Implementation protected static int nativeGetOrganizationExpired() { return 9; }
        @Implementation protected static int nativeGetCallOutFailed() { return 10; }
        @Implementation protected static int nativeGetCallOutBusy() { return 11; }
        @Implementation protected static int nativeGetUnknownSessionId() { return 12; }
        @Implementation protected static int nativeGetServiceUnavailable() { return 13; }
        @Implementation protected static int nativeGetFeatureNotAllowed() { return 14; }
        @Implementation protected static int nativeGetCugDenied() { return 15; }
        @Implementation protected static int nativeGetNoResource() { return 16; }
        @Implementation protected static int nativeGetChannelFull() { return 17; }
        @Implementation protected static int nativeGetMissingSdp() { return 18; }
        @Implementation protected static int nativeGetInvalidInvite() { return 19; }
        @Implementation protected static int nativeGetInternalServerError() { return 20; }
        @Implementation protected static int nativeGetIncomingSipInvitesLimitReached() { return 21; }
        @Implementation protected static int nativeGetIncomingSipMessagesLimitReached() { return 22; }
        @Implementation protected static int nativeGetIncomingSipRegistersLimitReached() { return 23; }
        @Implementation protected static int nativeGetFailedAuthenticationLimitReached() { return 24; }
        @Implementation protected static int nativeGetTooManyParticipants() { return 25; }
        @Implementation protected static int nativeGetMsgInvalid() { return 26; }
        @Implementation protected static int nativeGetMsgTooManyRecipients() { return 27; }
        @Implementation protected static int nativeGetNoInvitedSubscribers() { return 28; }
        @Implementation protected static int nativeGetOpenidTokenExpired() { return 29; }
        @Implementation protected static int nativeGetInvalidInvitationUrl() { return 30; }
        @Implementation protected static int nativeGetBlockedByCallBarring() { return 31; }
        @Implementation protected static int nativeGetInternalError() { return 32; }
        @Implementation protected static int nativeGetTimeout() { return 33; }
        @Implementation protected static int nativeGetAlreadyOngoingSession() { return 34; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.ua.Event")
    public static class UaEvent {
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36};
        private static final String[] NAMES = {"REGISTER_CONNECTED", "REGISTER_DISCONNECTED", "REGISTER_RECONNECTING", "REGISTER_REGISTERED", "REGISTER_STOPPED", "REGISTER_FAILED", "SESSION_SUBSCRIBER_INVITATION_OK", "SESSION_SUBSCRIBER_INVITATION_NOK", "SESSION_TRANSFER_OK", "SESSION_TRANSFER_NOK", "SESSION_UPDATED", "SESSION_UPDATE_OK", "SESSION_UPDATE_NOK", "SESSION_DISPATCHER_RENVAVEL_RESPONSE_OK", "SESSION_DISPATCHER_RENVAVEL_RESPONSE_NOK", "CALL_CONNECTED", "CALL_DISCONNECTED", "CALL_RECONNECTING", "CALL_INCOMING", "CALL_STARTED", "CALL_CANCELLED", "CALL_STOPPED", "CALL_FAILED", "CALL_PARTICIPANT_LIST", "CALL_PARTICIPANT_INVITED", "CALL_PARTICIPANT_REACHED", "CALL_PARTICIPANT_JOINED", "CALL_PARTICIPANT_LEFT", "CALL_PARTICIPANT_REFUSED", "CALL_PARTICIPANT_ON_HOLD", "CALL_PARTICIPANT_RESUME", "CALL_PARTICIPANT_TRANSFER", "CATEGORY_REGISTER", "CATEGORY_SESSION", "CATEGORY_CALL", "CATEGORY_CALL_PARTICIPANT"};

        @Implementation protected static int getRegisterConnected() { return 1; }
        @Implementation protected static int getRegisterDisconnected() { return 2; }
        @Implementation protected static int getRegisterReconnecting() { return 3; }
        @Implementation protected static int getRegisterRegistered() { return 4; }
        @Implementation protected static int getRegisterStopped() { return 5; }
        @Implementation protected static int getRegisterFailed() { return 6; }
        @Implementation protected static int getSessionSubscriberInvitationOk() { return 7; }
        @Implementation protected static int getSessionSubscriberInvitationNok() { return 8; }
        @Implementation protected static int getSessionTransferOk() { return 9; }
        @Implementation protected static int getSessionTransferNok() { return 10; }
        @Implementation protected static int getSessionUpdated() { return 11; }
        @Implementation protected static int getSessionUpdateOk() { return 12; }
        @Implementation protected static int getSessionUpdateNok() { return 13; }
        @Implementation protected static int getSessionDispatcherRenvavelResponseOk() { return 14; }
        @Implementation protected static int getSessionDispatcherRenvavelResponseNok() { return 15; }
        @Implementation protected static int getCallConnected() { return 16; }
        @Implementation protected static int getCallDisconnected() { return 17; }
        @Implementation protected static int getCallReconnecting() { return 18; }
        @Implementation protected static int getCallIncoming() { return 19; }
        @Implementation protected static int getCallStarted() { return 20; }
        @Implementation protected static int getCallCancelled() { return 21; }
        @Implementation protected static int getCallStopped() { return 22; }
        @Implementation protected static int getCallFailed() { return 23; }
        @Implementation protected static int getCallParticipantList() { return 24; }
        @Implementation protected static int getCallParticipantInvited() { return 25; }
        @Implementation protected static int getCallParticipantReached() { return 26; }
        @Implementation protected static int getCallParticipantJoined() { return 27; }
        @Implementation protected static int getCallParticipantLeft() { return 28; }
        @Implementation protected static int getCallParticipantRefused() { return 29; }
        @Implementation protected static int getCallParticipantOnHold() { return 30; }
        @Implementation protected static int getCallParticipantResume() { return 31; }
        @Implementation protected static int getCallParticipantTransfer() { return 32; }
        @Implementation protected static int getCategoryRegister() { return 33; }
        @Implementation protected static int getCategorySession() { return 34; }
        @Implementation protected static int getCategoryCall() { return 35; }
        @Implementation protected static int getCategoryCallParticipant() { return 36; }

        @Implementation
        protected static String stringValue(int value) {
            return name(VALUES, NAMES, value);
        }

        @Implementation
        protected static int getGategory(int value) {
            return category(VALUES, NAMES, value);
        }
    }

    @Implements(className = "com.dormeren.smartms.voip.video.Codec")
    public static class VideoCodec {
        private static final int[] VALUES = {1, 2, 3, 4};
        private static final String[] NAMES = {"VP8", "VP9", "AV1", "H264"};

        @Implementation protected static int nativeGetVp8() { return 1; }
        @Implementation protected static int nativeGetVp9() { return 2; }
        @Implementation protected static int nativeGetAv1() { return 3; }
        @Implementation protected static int nativeGetH264() { return 4; }

        @Implementation
        protected static String nativeStringValue(int value) {
            return name(VALUES, NAMES, value);
        }
    }
}
