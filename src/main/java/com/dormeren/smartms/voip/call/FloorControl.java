/*
 * Mirrors four sets of floor-control codes as Java enums: permission states, events, and reasons
 * why a floor request was denied or revoked. Each constant's int code comes from a native getter
 * that runs while its enum class initializes. The native library therefore has to be bound before
 * any constant is first touched, or initialization fails with an UnsatisfiedLinkError. Raw codes
 * are turned back into constants through each enum's fromValue, and toString asks native code for
 * display text instead of returning the constant name.
 */
package com.dormeren.smartms.voip.call;

import java.security.InvalidParameterException;

public class FloorControl {
    /**
     * The code field is private and there is no getter, so callers can go from a code to a
     * constant through fromValue but cannot read a constant's code back.
     */
    public enum State {
        START_STOP(nativeGetStartStop()),

        // No floor permission
        HAS_NO_PERMISSION(nativeGetHasNoPermission()),

        PENDING_REQUEST(nativeGetPendingRequest()),

        // Having floor permission
        HAS_PERMISSION(nativeGetHasPermission()),

        PENDING_RELEASE(nativeGetPendingRelease()),

        INACTIVE(nativeGetInactive());

        /**
         * Scans a fresh copy of values() on every call, and the first constant whose code matches
         * wins. If native code ever gave two states the same value, the earlier declared one would
         * shadow the later. An unmatched code throws rather than mapping to a default.
         */
        static public State fromValue(int value) {
            for (State state: State.values()) {
                if (state.mVal == value) {
                    return state;
                }
            }

            // InvalidParameterException extends IllegalArgumentException, so a caller catching
            // either type handles this miss.
            throw new InvalidParameterException("FloorControl.State.fromValue could not find state: " + value);
        }

        private final int mVal;

        State(int value) {
            mVal = value;
        }

        @Override
        public String toString() {
            // Display text is looked up natively by the int code, so name() rather than toString()
            // gives the Java constant name.
            return nativeStringValue(mVal);
        }

        native static private String nativeStringValue(int value);

        /**
         * Each getter is called once, during enum initialization, to supply the code of the
         * constant with the matching name.
         */
        native static private int nativeGetStartStop();
        native static private int nativeGetHasNoPermission();
        native static private int nativeGetPendingRequest();
        native static private int nativeGetHasPermission();
        native static private int nativeGetPendingRelease();
        native static private int nativeGetInactive();
    }

    /**
     * Uses the same lookup scheme as State, and an unknown code likewise throws.
     */
    public enum Event {
        REQUEST( nativeGetRequest() ),
        RELEASE( nativeGetRelease() ),
        IDLE( nativeGetIdle() ),
        TAKEN( nativeGetTaken() ),
        GRANTED( nativeGetGranted() ),
        REQUEST_TIMEOUT( nativeGetRequestTimeout() ),
        DENY( nativeGetDeny() ),
        REVOKE( nativeGetRevoke() ),
        RELEASE_TIMEOUT( nativeGetReleaseTimeout() ),
        QUEUED( nativeGetQueued() ),
        STOP_TALKING_WARNING( nativeGetStopTalkingWarning() ),
        EXT_FLOOR_OWNER_USER_ID_UPDATE( nativeGetExtFloorOwnerUserIdUpdate() );

        /**
         * There is no fallback constant here, so code passing in an unlisted value must handle the
         * exception. The int overload of IFloorControlEventListener does this by logging the value
         * and dropping the event.
         */
        static public Event fromValue(int value) {
            for (Event event: Event.values()) {
                if (event.mVal == value)
                    return event;
            }
            throw new InvalidParameterException(
                    "Could not find event: " + value);
        }

        private final int mVal;

        Event(int value) {
            mVal = value;
        }

        @Override
        public String toString() {
            return nativeStringValue(mVal);
        }

        native static private String nativeStringValue(int value);

        native static private int nativeGetRequest();
        native static private int nativeGetRelease();
        native static private int nativeGetIdle();
        native static private int nativeGetTaken();
        native static private int nativeGetGranted();
        native static private int nativeGetRequestTimeout();
        native static private int nativeGetDeny();
        native static private int nativeGetRevoke();
        native static private int nativeGetReleaseTimeout();
        native static private int nativeGetQueued();
        native static private int nativeGetStopTalkingWarning();
        native static private int nativeGetExtFloorOwnerUserIdUpdate();
    }

    /**
     * Unlike State and Event, an unrecognised code maps to UNKNOWN here instead of throwing.
     */
    public enum DenyReason {
        ANOTHER_CLIENT_HAS_PERMISSION( nativeGetAnotherClientHasPermission() ),
        INTERNAL_SERVER_ERROR( nativeGetInternalServerError() ),
        ONLY_ONE_PARTICIPANT( nativeGetOnlyOneParticipant() ),
        RETRY_AFTER_TIMER_NOT_EXPIRED( nativeGetRetryAfterTimerNotExpired() ),
        RECEIVE_ONLY( nativeGetReceiveOnly() ),
        NO_RESOURCES( nativeGetNoResources() ),
        QUEUE_FULL( nativeGetQueueFull() ),
        OTHER( nativeGetOther() ),
        /**
         * UNKNOWN has the fixed code -1 rather than a native one. Because it is declared last,
         * fromValue(-1) returns it only if none of the native codes above also equals -1.
         */
        UNKNOWN(-1);

        /**
         * For example, a code matching none of the eight native values falls through the loop and
         * returns UNKNOWN.
         */
        static public DenyReason fromValue(int value) {
            for (DenyReason reason: DenyReason.values()) {
                if (reason.mVal == value) {
                    return reason;
                }
            }
            return UNKNOWN;
        }

        private final int mVal;

        DenyReason(int value) {
            mVal = value;
        }

        @Override
        public String toString() {
            // For UNKNOWN this passes -1 to the native lookup.
            return nativeStringValue(mVal);
        }

        native static private String nativeStringValue(int value);

        native static private int nativeGetAnotherClientHasPermission();
        native static private int nativeGetInternalServerError();
        native static private int nativeGetOnlyOneParticipant();
        native static private int nativeGetRetryAfterTimerNotExpired();
        native static private int nativeGetReceiveOnly();
        native static private int nativeGetNoResources();
        native static private int nativeGetQueueFull();
        native static private int nativeGetOther();
    }

    /**
     * These getters are separate native methods from DenyReason's. ONLY_ONE_PARTICIPANT,
     * NO_RESOURCES and OTHER may therefore carry different codes in the two enums, so compare
     * constants only within one enum. Unknown codes again fall back to UNKNOWN (-1).
     */
    public enum RevokeReason {
        ONLY_ONE_PARTICIPANT( nativeGetOnlyOneParticipant() ),
        MEDIABURST_TOO_LONG( nativeGetMediaburstTooLong() ),
        NO_PERMISSION( nativeGetNoPermission() ),
        PREEMPTED( nativeGetPreempted() ),
        NO_RESOURCES( nativeGetNoResources() ),
        OTHER( nativeGetOther() ),
        UNKNOWN(-1);

        static public RevokeReason fromValue(int value) {
            for (RevokeReason reason: RevokeReason.values()) {
                if (reason.mVal == value) {
                    return reason;
                }
            }
            return UNKNOWN;
        }

        private final int mVal;

        RevokeReason(int value) {
            mVal = value;
        }

        @Override
        public String toString() {
            return nativeStringValue(mVal);
        }

        native static private String nativeStringValue(int value);

        native static private int nativeGetOnlyOneParticipant();
        native static private int nativeGetMediaburstTooLong();
        native static private int nativeGetNoPermission();
        native static private int nativeGetPreempted();
        native static private int nativeGetNoResources();
        native static private int nativeGetOther();
    }
}
