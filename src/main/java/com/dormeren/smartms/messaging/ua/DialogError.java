/*
 * Maps the native messaging layer's dialog error codes onto Java enum constants. Each constant
 * gets its integer code from a native getter while the enum class initializes. fromValue turns a
 * code received from native back into a constant, and toString asks native for the text of the
 * stored code. The codes are only known at run time, so the native library must be loaded before
 * this class is first used; otherwise the first native call in the initializer fails with
 * UnsatisfiedLinkError.
 */
package com.dormeren.smartms.messaging.ua;


import java.security.InvalidParameterException;

public enum DialogError {
    /**
     * Constants are built in declaration order with one native call each, and nothing here checks
     * that their codes are distinct.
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
    SERVICE_UNAVAILABLE(nativeGetServiceUnavailable()),
    FEATURE_NOT_ALLOWED(nativeGetFeatureNotAllowed()),
    CUG_DENIED(nativeGetCugDenied()),
    INTERNAL_SERVER_ERROR(nativeGetInternalServerError()),
    INCOMING_SIP_REGISTERS_LIMIT_REACHED(nativeGetIncomingSipRegistersLimitReached()),
    FAILED_AUTHENTICATION_LIMIT_REACHED(nativeGetFailedAuthenticationLimitReached()),
    MSG_INVALID(nativeGetMsgInvalid()),
    OPENID_TOKEN_EXPIRED(nativeGetOpenidTokenExpired()),
    EMAIL_NOT_FOUND(nativeGetEmailNotFound()),
    BAD_AUTHENTICATION_TOKEN(nativeGetBadAuthenticationToken()),
    BAD_DEVICE_ID(nativeGetBadDeviceId()),
    INTERNAL_ERROR(nativeGetInternalError()),
    TIMEOUT(nativeGetTimeout());

    private final int mVal;

    DialogError(int val) {
        mVal = val;
    }

    /**
     * Scans every constant in declaration order and returns the first whose code equals value, so
     * if two getters ever returned the same code, the earlier constant would win. An unknown code
     * throws InvalidParameterException, an IllegalArgumentException subtype, instead of returning
     * null.
     */
    public static DialogError fromValue(int value) {
        for (DialogError error : values()) {
            if (error.mVal == value) {
                return error;
            }
        }

        throw new InvalidParameterException(
                "ua.DialogError." + "fromValue could not find event: " + value);
    }

    private static native int nativeGetSuccess();

    private static native int nativeGetAccountNotExist();

    private static native int nativeGetAuthBadPassword();

    private static native int nativeGetUnauthorizedMsisdn();

    private static native int nativeGetSubscriberBlocked();

    private static native int nativeGetSubscriberDisabled();

    private static native int nativeGetSubscriberUnassigned();

    private static native int nativeGetOrganizationBlocked();

    private static native int nativeGetOrganizationExpired();

    private static native int nativeGetServiceUnavailable();

    private static native int nativeGetFeatureNotAllowed();

    private static native int nativeGetCugDenied();

    private static native int nativeGetInternalServerError();

    private static native int nativeGetIncomingSipRegistersLimitReached();

    private static native int nativeGetIncomingSipMessagesLimitReached();

    private static native int nativeGetFailedAuthenticationLimitReached();

    private static native int nativeGetMsgInvalid();

    private static native int nativeGetOpenidTokenExpired();

    private static native int nativeGetEmailNotFound();

    private static native int nativeGetBadAuthenticationToken();

    private static native int nativeGetBadDeviceId();

    private static native int nativeGetInternalError();

    private static native int nativeGetTimeout();

    @Override
    public String toString() {
        // Returns native text for the code rather than the constant's name, so use name() when the
        // Java identifier is needed.
        return nativeStringValue(mVal);
    }

    private static native String nativeStringValue(int value);
}
