/*
 * Participant.State maps participant states to int codes that each constant gets from a native
 * getter when the enum is initialised. fromValue turns a native code back into a constant by a
 * linear scan and falls back to UNKNOWN. toString asks native code for the label instead of using
 * the constant's name.
 */
package com.dormeren.smartms.voip.call;

public class Participant {
    public enum State {
        /**
         * Each constant's code is fetched from native code at enum initialisation, so the native
         * library must already be loaded when State is first used.
         */
        UNKNOWN(State.nativeGetUnknown()),
        CREATED(State.nativeGetCreated()),
        INVITED(State.nativeGetInvited()),
        REACHED(State.nativeGetReached()),
        ATTENDING(State.nativeGetAttending()),
        ATTENDING_ONHOLD(State.nativeGetAttendingOnhold()),
        RECONNECTING(State.nativeGetReconnecting()),
        HUNGUP(State.nativeGetHungup()),
        UNANSWERING(State.nativeGetUnanswering()),
        UNREACHABLE(State.nativeGetUnreachable()),
        DECLINED(State.nativeGetDeclined()),
        BUSY(State.nativeGetBusy()),
        FEATURE_NOT_ALLOWED(State.nativeGetFeatureNotAllowed()),
        CUG_DENIED(State.nativeGetCugDenied()),
        ALL_PARTICIPANT(State.nativeGetAll());

        final private int mVal;

        State(int val) {
            this.mVal = val;
        }

        /**
         * Checks constants in declaration order and returns the first match, so if two codes were
         * equal the earlier constant would win. A code that matches none returns UNKNOWN rather
         * than null.
         */
        public static State fromValue(int nativeVal) {
            for (State t : State.values()) {
                if (t.mVal == nativeVal) {
                    return t;
                }
            }
            return State.UNKNOWN;
        }

        public int getValue() {
            return this.mVal;
        }

        @Override
        public String toString() {
            // The label comes from nativeStringValue for this constant's code, so it can differ
            // from the Java name, for example ATTENDING_ONHOLD.
            return State.nativeStringValue(this.mVal);
        }

        private native static int nativeGetAll();

        private native static int nativeGetAttending();

        private native static int nativeGetAttendingOnhold();

        private native static int nativeGetBusy();

        private native static int nativeGetCreated();

        private native static int nativeGetCugDenied();

        private native static int nativeGetDeclined();

        private native static int nativeGetFeatureNotAllowed();

        private native static int nativeGetHungup();

        private native static int nativeGetInvited();

        private native static int nativeGetReached();

        private native static int nativeGetReconnecting();

        private native static int nativeGetUnanswering();

        private native static int nativeGetUnknown();

        private native static int nativeGetUnreachable();

        private native static String nativeStringValue(int val);
    }
}
