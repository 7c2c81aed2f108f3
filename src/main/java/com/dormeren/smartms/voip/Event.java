/*
 * Maps the native stack's event codes to Java constants. Each constant and each CATEGORY_ field
 * takes its integer from a native getter while the class initializes, so the native library must
 * already be loaded when Event is first used; Event does not load it itself. fromValue turns an
 * incoming code into a constant by scanning values() in declaration order. getCategory and
 * toString ask native code for the category and the display text of the stored code.
 */
package com.dormeren.smartms.voip;

import java.security.InvalidParameterException;

public enum Event {
    /**
     * The codes are not written into Java, so they come from whatever native build is loaded; two
     * pairs further down share a code.
     */
    REGISTER_CONNECTED(nativeGetRegisterConnected()),
    REGISTER_DISCONNECTED(nativeGetRegisterDisconnected()),
    REGISTER_RECONNECTING(nativeGetRegisterReconnecting()),
    REGISTER_REGISTERED(nativeGetRegisterRegistered()),
    REGISTER_STOPPED(nativeGetRegisterStopped()),
    REGISTER_FAILED(nativeGetRegisterFailed()),

    SESSION_SUBSCRIBER_INVITATION_OK(nativeGetSessionSubscriberInvitationOk()),
    SESSION_SUBSCRIBER_INVITATION_NOK(nativeGetSessionSubscriberInvitationNok()),
    SESSION_TRANSFER_OK(nativeGetSessionTransferOk()),
    SESSION_TRANSFER_NOK(nativeGetSessionTransferNok()),
    SESSION_UPDATED(nativeGetSessionUpdated()),
    SESSION_UPDATE_OK(nativeGetSessionUpdateOk()),
    SESSION_UPDATE_NOK(nativeGetSessionUpdateNok()),
    /**
     * Shares its native value with SESSION_RENVAVEL_RESPONSE_OK, and declaration order decides
     * which of the two fromValue returns.
     */
    @Deprecated SESSION_DISPATCHER_RENVAVEL_RESPONSE_OK(nativeGetSessionRenvavelResponseOk()),
    SESSION_RENVAVEL_RESPONSE_OK(nativeGetSessionRenvavelResponseOk()),
    /**
     * Shares its native value with SESSION_RENVAVEL_RESPONSE_NOK, so fromValue returns this
     * deprecated constant, because it is declared first.
     */
    @Deprecated SESSION_DISPATCHER_RENVAVEL_RESPONSE_NOK(nativeGetSessionRenvavelResponseNok()),
    SESSION_RENVAVEL_RESPONSE_NOK(nativeGetSessionRenvavelResponseNok()),

    CALL_CONNECTED(nativeGetCallConnected()),
    CALL_DISCONNECTED(nativeGetCallDisconnected()),
    CALL_RECONNECTING(nativeGetCallReconnecting()),
    CALL_INCOMING(nativeGetCallIncoming()),
    CALL_STARTED(nativeGetCallStarted()),
    CALL_CANCELLED(nativeGetCallCancelled()),
    CALL_STOPPED(nativeGetCallStopped()),
    CALL_FAILED(nativeGetCallFailed()),
    CALL_ON_HOLD(nativeGetCallOnHold()),
    CALL_RESUMED(nativeGetCallResumed()),
    CALL_PARTICIPANT_LIST(nativeGetCallParticipantList()),
    CALL_PARTICIPANT_INVITED(nativeGetCallParticipantInvited()),
    CALL_PARTICIPANT_REACHED(nativeGetCallParticipantReached()),
    CALL_PARTICIPANT_JOINED(nativeGetCallParticipantJoined()),
    CALL_PARTICIPANT_LEFT(nativeGetCallParticipantLeft()),
    CALL_PARTICIPANT_REFUSED(nativeGetCallParticipantRefused()),
    CALL_PARTICIPANT_ON_HOLD(nativeGetCallParticipantOnHold()),
    CALL_PARTICIPANT_RESUME(nativeGetCallParticipantResume()),
    CALL_PARTICIPANT_TRANSFER(nativeGetCallParticipantTransfer()),

    MONP_CALL_INITIALIZED(nativeGetMonpCallInitialized()),
    MONP_CALL_STATE_UPDATE(nativeGetMonpCallStateUpdate()),
    MONP_CALL_STOPPED(nativeGetMonpCallStopped()),
    MONP_CALL_PARTICIPANT_ANNOUNCED(nativeGetMonpCallParticipantAnnounced()),
    MONP_CALL_PARTICIPANT_LOSS(nativeGetMonpCallParticipantLoss());

    /**
     * These are initialized after every enum constant, because the constants come first in the
     * class's static initialization. Compare getCategory() results against them, for example
     * e.getCategory() == Event.CATEGORY_CALL.
     */
    public static final int CATEGORY_REGISTER = nativeGetCategoryRegister();
    public static final int CATEGORY_SESSION = nativeGetCategorySession();
    public static final int CATEGORY_CALL = nativeGetCategoryCall();
    public static final int CATEGORY_CALL_PARTICIPANT = nativeGetCategoryCallParticipant();
    public static final int CATEGORY_MONP_CALL = nativeGetCategoryMonpCall();

    /**
     * The native event code. It is not unique, since the two deprecated dispatcher constants reuse
     * the codes of SESSION_RENVAVEL_RESPONSE_OK and SESSION_RENVAVEL_RESPONSE_NOK.
     */
    private final int mVal;

    Event(int val) {
        mVal = val;
    }

    /**
     * Scans linearly and returns the first constant whose code matches, so for a shared code the
     * earlier declaration wins. A code that matches no constant throws the unchecked
     * InvalidParameterException rather than returning null, so callers that decode native events
     * should expect it for any code not listed here.
     */
    public static Event fromValue(int val) {
        for (Event e : Event.values()) {
            if (e.mVal == val) {
                return e;
            }
        }
        throw new InvalidParameterException("ua.Event.fromValue could not find event: " + val);
    }

    private static native int nativeGetCategoryRegister();

    private static native int nativeGetCategorySession();

    private static native int nativeGetCategoryCall();

    private static native int nativeGetCategoryCallParticipant();

    private static native int nativeGetCategoryMonpCall();

    /**
     * Looks up the category of a raw event code; getCategory is its caller.
     */
    private static native int nativeGetGategory(int e);

    private static native int nativeGetCallCancelled();

    private static native int nativeGetCallConnected();

    private static native int nativeGetCallDisconnected();

    private static native int nativeGetCallFailed();

    private static native int nativeGetCallIncoming();

    private static native int nativeGetCallOnHold();

    private static native int nativeGetCallParticipantInvited();

    private static native int nativeGetCallParticipantJoined();

    private static native int nativeGetCallParticipantLeft();

    private static native int nativeGetCallParticipantList();

    private static native int nativeGetCallParticipantOnHold();

    private static native int nativeGetCallParticipantReached();

    private static native int nativeGetCallParticipantRefused();

    private static native int nativeGetCallParticipantResume();

    private static native int nativeGetCallParticipantTransfer();

    private static native int nativeGetCallReconnecting();

    private static native int nativeGetCallResumed();

    private static native int nativeGetCallStarted();

    private static native int nativeGetCallStopped();

    private static native int nativeGetRegisterConnected();

    private static native int nativeGetRegisterDisconnected();

    private static native int nativeGetRegisterFailed();

    private static native int nativeGetRegisterReconnecting();

    private static native int nativeGetRegisterRegistered();

    private static native int nativeGetRegisterStopped();

    private static native int nativeGetSessionRenvavelResponseNok();

    private static native int nativeGetSessionRenvavelResponseOk();

    private static native int nativeGetSessionSubscriberInvitationNok();

    private static native int nativeGetSessionSubscriberInvitationOk();

    private static native int nativeGetSessionTransferNok();

    private static native int nativeGetSessionTransferOk();

    private static native int nativeGetSessionUpdateNok();

    private static native int nativeGetSessionUpdateOk();

    private static native int nativeGetSessionUpdated();

    private static native int nativeGetMonpCallInitialized();

    private static native int nativeGetMonpCallParticipantAnnounced();

    private static native int nativeGetMonpCallParticipantLoss();

    private static native int nativeGetMonpCallStateUpdate();

    private static native int nativeGetMonpCallStopped();

    private static native String nativeStringValue(int e);

    /**
     * Asks native code on every call; the category is not cached in Java.
     */
    public int getCategory() {
        return nativeGetGategory(mVal);
    }

    /**
     * Because toString is overridden, string concatenation and logging show the native name, while
     * name() and valueOf still use the Java constant name. The two texts may differ, so toString
     * output should not be fed to valueOf.
     */
    @Override
    public String toString() {
        return nativeStringValue(mVal);
    }
}
