/*
 * Mirrors the native user agent's event codes as enum constants for registration, configuration,
 * CUG, session invitation, session end and display events. Building the first constant loads the
 * native library, and the remaining constants and the three category codes then fetch their values
 * from native. fromValue maps an incoming code to a constant. getCategory asks native which
 * category a code belongs to, and callers compare that result with the CATEGORY_ fields.
 */
package com.dormeren.smartms.messaging.ua;

import com.dormeren.smartms.voip.UA;

public enum Event {
    /**
     * Must stay the first constant, because enum constants initialize in declaration order and
     * this call loads the library before any other native getter runs.
     */
    REGISTER_CONNECTED(loadLibraryAndGetRegisterConnected()),
    REGISTER_DISCONNECTED(nativeGetRegisterDisconnected()),
    REGISTER_RECONNECTING(nativeGetRegisterReconnecting()),
    REGISTER_AUTH_OK(nativeGetRegisterAuthOk()),
    REGISTER_AUTH_NOK(nativeGetRegisterAuthNok()),
    REGISTER_FIRST_CONNECTION_OK(nativeGetRegisterFirstConnectionOk()),
    REGISTER_FIRST_CONNECTION_NOK(nativeGetRegisterFirstConnectionNok()),

    // Configuration
    CONFIGURATION(nativeGetConfiguration()),

    // Cug
    BASE_CUG(nativeGetBaseCug()),
    CUG_GROUPS(nativeGetCugGroups()),
    CUG_SUBSCRIBERS(nativeGetCugSubscribers()),
    CUG_SUBSCRIBERS_V3(nativeGetCugSubscribersV3()),
    CUG_GROUPS_MEMBERSHIP(nativeGetCugGroupsMembership()),

    // Invite
    VOIP_SESSION_INVITATION(nativeGetVoipSessionInvitation()),

    // End dialog
    VOIP_SESSION_END(nativeGetVoipSessionEnd()),

    // Display
    DISPLAY_RECEIVED(nativeGetDisplayReceived());

    /**
     * These fields initialize after all enum constants, so the library is already loaded when they
     * run.
     */
    public static final int CATEGORY_REGISTER = nativeGetCategoryRegister();
    public static final int CATEGORY_CUG = nativeGetCategoryCug();
    public static final int CATEGORY_VOIP = nativeGetCategoryVoip();

    private final int mVal;

    Event(int val) {
        mVal = val;
    }

    /**
     * Linear scan in declaration order in which the first match wins. An unknown code returns null
     * rather than throwing as DialogError.fromValue does, so callers must check for null.
     */
    public static Event fromValue(int value) {
        for (Event event : values()) {
            if (event.mVal == value) {
                return event;
            }
        }

        return null;
    }

    private static native int nativeGetRegisterConnected();

    /**
     * Loads the library as a side effect of computing REGISTER_CONNECTED's code; loading first and
     * then reading the value is what lets the later native getters resolve.
     */
    private static int loadLibraryAndGetRegisterConnected() {
        UA.loadLibrary();
        return nativeGetRegisterConnected();
    }

    private static native int nativeGetRegisterDisconnected();

    private static native int nativeGetRegisterReconnecting();

    private static native int nativeGetRegisterAuthOk();

    private static native int nativeGetRegisterAuthNok();

    private static native int nativeGetRegisterFirstConnectionOk();

    private static native int nativeGetRegisterFirstConnectionNok();

    private static native int nativeGetBaseCug();

    private static native int nativeGetCugGroups();

    private static native int nativeGetCugSubscribers();

    private static native int nativeGetCugSubscribersV3();

    private static native int nativeGetCugGroupsMembership();

    private static native int nativeGetVoipSessionInvitation();

    private static native int nativeGetVoipSessionEnd();

    private static native int nativeGetConfiguration();

    private static native int nativeGetDisplayReceived();

    /**
     * Get the category following the value.
     */
    private static native int nativeGetGategory(int value);

    private static native int nativeGetCategoryRegister();

    private static native int nativeGetCategoryCug();

    private static native int nativeGetCategoryVoip();

    /**
     * Computed in native on each call from the stored code and not cached.
     */
    public int getCategory() {
        return nativeGetGategory(mVal);
    }

    public int getValue() {
        return mVal;
    }

    @Override
    public String toString() {
        return nativeStringValue(mVal);
    }

    private static native String nativeStringValue(int value);
}
