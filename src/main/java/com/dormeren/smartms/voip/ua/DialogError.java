/*
 * Gives Java names to dialog error codes defined in native code. Each constant's int value is
 * fetched from a native getter while the enum class initializes, so the native library must be
 * loaded before DialogError is first used. fromValue maps a code received from native code back to
 * a constant, and toString asks native code for the matching text.
 */
package com.dormeren.smartms.voip.ua;

import java.security.InvalidParameterException;

public enum DialogError
{
    /**
     * Values are not fixed in Java; the order of declaration says nothing about the numeric codes,
     * which depend entirely on the native getters.
     */
    SUCCESS(nativeGetSuccess()),
    ACCOUNT_NOT_EXIST(nativeGetAccountNotExist()),
    AUTH_BAD_PASSWORD(nativeGetAuthBadPassword()),
    UNAUTHORIZED_MSISDN(nativeGetUnauthorizedMsisdn()),
    SUBSCRIBER_BLOCKED(nativeGetSubscriberBlocked()),
    SUBSCRIBER_DISABLED(nativeGetSubscriberDisabled()),
    SUBSCRIBER_UNASSIGNED(nativeGetSubscriberUnassigned()),
    ORGANIZATION_BLOCKED(nativeGetOrganizationBlocked()),
    ORGANIZATION_EXPIRED(nativeGetOrganizationExpired()),
    CALL_OUT_FAILED(nativeGetCallOutFailed()),
    CALL_OUT_BUSY(nativeGetCallOutBusy()),
    UNKNOWN_SESSION_ID(nativeGetUnknownSessionId()),
    SERVICE_UNAVAILABLE(nativeGetServiceUnavailable()),
    FEATURE_NOT_ALLOWED(nativeGetFeatureNotAllowed()),
    CUG_DENIED(nativeGetCugDenied()),
    NO_RESOURCE(nativeGetNoResource()),
    CHANNEL_FULL(nativeGetChannelFull()),
    MISSING_SDP(nativeGetMissingSdp()),
    INVALID_INVITE(nativeGetInvalidInvite()),
    INTERNAL_SERVER_ERROR(nativeGetInternalServerError()),
    INCOMING_SIP_INVITES_LIMIT_REACHED(nativeGetIncomingSipInvitesLimitReached()),
    INCOMING_SIP_MESSAGES_LIMIT_REACHED(nativeGetIncomingSipMessagesLimitReached()),
    INCOMING_SIP_REGISTERS_LIMIT_REACHED(nativeGetIncomingSipRegistersLimitReached()),
    FAILED_AUTHENTICATION_LIMIT_REACHED(nativeGetFailedAuthenticationLimitReached()),
    TOO_MANY_PARTICIPANTS(nativeGetTooManyParticipants()),
    MSG_INVALID(nativeGetMsgInvalid()),
    MSG_TOO_MANY_RECIPIENTS(nativeGetMsgTooManyRecipients()),
    NO_INVITED_SUBSCRIBERS(nativeGetNoInvitedSubscribers()),
    OPENID_TOKEN_EXPIRED(nativeGetOpenidTokenExpired()),
    INVALID_INVITATION_URL(nativeGetInvalidInvitationUrl()),
    BLOCKED_BY_CALL_BARRING(nativeGetBlockedByCallBarring()),
    INTERNAL_ERROR(nativeGetInternalError()),
    TIMEOUT(nativeGetTimeout()),
    ALREADY_ONGOING_SESSION(nativeGetAlreadyOngoingSession());

    /**
     * Native code for this constant, used both for lookup in fromValue and as the key for
     * nativeStringValue.
     */
    private final int mVal;

    DialogError(int val) {
        mVal = val;
    }

    /**
     * Linear search over all constants; if two native getters returned the same code, the constant
     * declared first would be returned.
     */
    public static DialogError fromValue(int value) {
        for (DialogError event: DialogError.values()) {
            if (event.mVal == value) {
                return event;
            }
        }
        // A code with no matching constant, for example 999, is rejected with an exception whose
        // message includes 999, instead of mapping to a default constant.
        throw new InvalidParameterException("ua.DialogError.fromValue could not find event: " + value);
    }

    /**
     * Text comes from native code rather than the constant name, so use name() when the Java
     * identifier is needed.
     */
    @Override
    public String toString() {
        return nativeStringValue(mVal);
    }

    /**
     * Each getter is called exactly once, from the constant initializers during class
     * initialization.
     */
    static private native int nativeGetSuccess();
    static private native int nativeGetAccountNotExist();
    static private native int nativeGetAuthBadPassword();
    static private native int nativeGetUnauthorizedMsisdn();
    static private native int nativeGetSubscriberBlocked();
    static private native int nativeGetSubscriberDisabled();
    static private native int nativeGetSubscriberUnassigned();
    static private native int nativeGetOrganizationBlocked();
    static private native int nativeGetOrganizationExpired();
    static private native int nativeGetCallOutFailed();
    static private native int nativeGetCallOutBusy();
    static private native int nativeGetUnknownSessionId();
    static private native int nativeGetServiceUnavailable();
    static private native int nativeGetFeatureNotAllowed();
    static private native int nativeGetCugDenied();
    static private native int nativeGetNoResource();
    static private native int nativeGetChannelFull();
    static private native int nativeGetMissingSdp();
    static private native int nativeGetInvalidInvite();
    static private native int nativeGetInternalServerError();
    static private native int nativeGetIncomingSipInvitesLimitReached();
    static private native int nativeGetIncomingSipMessagesLimitReached();
    static private native int nativeGetIncomingSipRegistersLimitReached();
    static private native int nativeGetFailedAuthenticationLimitReached();
    static private native int nativeGetTooManyParticipants();
    static private native int nativeGetMsgInvalid();
    static private native int nativeGetMsgTooManyRecipients();
    static private native int nativeGetNoInvitedSubscribers();
    static private native int nativeGetOpenidTokenExpired();
    static private native int nativeGetInvalidInvitationUrl();
    static private native int nativeGetBlockedByCallBarring();
    static private native int nativeGetInternalError();
    static private native int nativeGetTimeout();
    static private native int nativeGetAlreadyOngoingSession();

    /**
     * Returns the native text for a code, and serves toString.
     */
    static private native String nativeStringValue(int value);
}
