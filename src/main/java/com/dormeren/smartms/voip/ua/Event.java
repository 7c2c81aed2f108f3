/*
 * Translates user-agent event codes reported by native code into Java constants for registration,
 * session, call and call-participant events. Every constant and each of the four category codes
 * comes from a native getter during class initialization, so the native library has to be loaded
 * before this class is first touched. Incoming integers resolve to constants through a linear scan
 * in fromValue. A constant's category and display name are then asked of native code, and the
 * category can be compared with the CATEGORY_ constants.
 */
package com.dormeren.smartms.voip.ua;

import androidx.annotation.NonNull;

import java.security.InvalidParameterException;

public enum Event {

    /**
     * The groups below are only visual; which category an event belongs to is decided by native
     * code through getCategory.
     */
    REGISTER_CONNECTED(getRegisterConnected()),
    REGISTER_DISCONNECTED(getRegisterDisconnected()),
    REGISTER_RECONNECTING(getRegisterReconnecting()),
    REGISTER_REGISTERED(getRegisterRegistered()),
    REGISTER_STOPPED(getRegisterStopped()),
    REGISTER_FAILED(getRegisterFailed()),

    SESSION_SUBSCRIBER_INVITATION_OK(getSessionSubscriberInvitationOk()),
    SESSION_SUBSCRIBER_INVITATION_NOK(getSessionSubscriberInvitationNok()),
    SESSION_TRANSFER_OK(getSessionTransferOk()),
    SESSION_TRANSFER_NOK(getSessionTransferNok()),
    SESSION_UPDATED(getSessionUpdated()),
    SESSION_UPDATE_OK(getSessionUpdateOk()),
    SESSION_UPDATE_NOK(getSessionUpdateNok()),
    SESSION_DISPATCHER_RENVAVEL_RESPONSE_OK(getSessionDispatcherRenvavelResponseOk()),
    SESSION_DISPATCHER_RENVAVEL_RESPONSE_NOK(getSessionDispatcherRenvavelResponseNok()),

    CALL_CONNECTED(getCallConnected()),
    CALL_DISCONNECTED(getCallDisconnected()),
    CALL_RECONNECTING(getCallReconnecting()),
    CALL_INCOMING(getCallIncoming()),
    CALL_STARTED(getCallStarted()),
    CALL_CANCELLED(getCallCancelled()),
    CALL_STOPPED(getCallStopped()),
    CALL_FAILED(getCallFailed()),

    CALL_PARTICIPANT_LIST(getCallParticipantList()),
    CALL_PARTICIPANT_INVITED(getCallParticipantInvited()),
    CALL_PARTICIPANT_REACHED(getCallParticipantReached()),
    CALL_PARTICIPANT_JOINED(getCallParticipantJoined()),
    CALL_PARTICIPANT_LEFT(getCallParticipantLeft()),
    CALL_PARTICIPANT_REFUSED(getCallParticipantRefused()),
    CALL_PARTICIPANT_ON_HOLD(getCallParticipantOnHold()),
    CALL_PARTICIPANT_RESUME(getCallParticipantResume()),
    CALL_PARTICIPANT_TRANSFER(getCallParticipantTransfer());

    /**
     * Native event code for this constant; if two constants got the same code, fromValue would
     * return the one declared first.
     */
    private final int mVal;

    /**
     * These static finals are initialized after all enum constants, since Java runs enum constant
     * initializers first. They are meant for comparisons such as event.getCategory() ==
     * CATEGORY_CALL.
     */
    public static final int CATEGORY_REGISTER = getCategoryRegister();
    public static final int CATEGORY_SESSION = getCategorySession();
    public static final int CATEGORY_CALL = getCategoryCall();
    public static final int CATEGORY_CALL_PARTICIPANT = getCategoryCallParticipant();

    private static native int getRegisterConnected();
    private static native int getRegisterDisconnected();
    private static native int getRegisterReconnecting();
    private static native int getRegisterRegistered();
    private static native int getRegisterStopped();
    private static native int getRegisterFailed();
    private static native int getSessionSubscriberInvitationOk();
    private static native int getSessionSubscriberInvitationNok();
    private static native int getSessionTransferOk();
    private static native int getSessionTransferNok();
    private static native int getSessionUpdated();
    private static native int getSessionUpdateOk();
    private static native int getSessionUpdateNok();
    private static native int getSessionDispatcherRenvavelResponseOk();
    private static native int getSessionDispatcherRenvavelResponseNok();

    private static native int getCallConnected();
    private static native int getCallDisconnected();
    private static native int getCallReconnecting();
    private static native int getCallIncoming();
    private static native int getCallStarted();
    private static native int getCallCancelled();
    private static native int getCallStopped();
    private static native int getCallFailed();

    private static native int getCallParticipantList();
    private static native int getCallParticipantInvited();
    private static native int getCallParticipantReached();
    private static native int getCallParticipantJoined();
    private static native int getCallParticipantLeft();
    private static native int getCallParticipantRefused();
    private static native int getCallParticipantOnHold();
    private static native int getCallParticipantResume();
    private static native int getCallParticipantTransfer();

    private static native int getCategoryRegister();
    private static native int getCategorySession();
    private static native int getCategoryCall();
    private static native int getCategoryCallParticipant();
    /**
     * Asks native code for the category of a raw event code; getCategory is its only caller here.
     */
    private static native int getGategory(int value);

    private static native String stringValue(int value);

    Event(int value) {
        mVal = value;
    }

    @NonNull
    public static Event fromValue(int value) {
        // Scans all 32 constants in declaration order on each call. An unknown code throws instead
        // of returning null, so callers decoding native events must handle the exception.
        for (Event event : values()) {
            if (event.mVal == value) return event;
        }
        throw new InvalidParameterException("ua.Event.fromValue could not find event: " + value);
    }

    /**
     * The category is computed by native code on every call rather than stored, so it always
     * reflects the native mapping for mVal.
     */
    public int getCategory() {
        return getGategory(mVal);
    }

    @Override
    public String toString() {
        // Display name comes from native code, not from the Java constant name.
        return stringValue(mVal);
    }
}
