/*
 * Maps MBMS event kinds to int codes read from native getters during enum initialization, and maps
 * codes back to constants through fromValue. The native library must be bound before the enum is
 * first used. toString fetches display text from native code instead of using the constant name.
 */
package com.dormeren.smartms.voip.call;

import java.security.InvalidParameterException;

public class Mbms {
    /**
     * Unlike FloorControl's State and Event, this enum exposes its code through getValue, so a
     * constant can be turned back into the native number.
     */
    public enum Event {
        USAGE_INFO_ANNOUNCEMENT( nativeGetUsageInfoAnnouncement() ),
        LISTENING_STATUS_GENERAL_PURPOSE_LISTENING( nativeGetListeningStatusGeneralPurposeListening() ),
        LISTENING_STATUS_GENERAL_PURPOSE_NOT_LISTENING( nativeGetListeningStatusGeneralPurposeNotListening() ),
        LISTENING_STATUS_SESSION_ID_LISTENING( nativeGetListeningStatusSessionIdListening() ),
        LISTENING_STATUS_SESSION_ID_NOT_LISTENING( nativeGetListeningStatusSessionIdNotListening() ),
        MAP_GROUP_TO_BEARER( nativeGetMapGroupToBearer() ),
        UNMAP_GROUP_TO_BEARER( nativeGetUnmapGroupToBearer() ),
        SHUTDOWN( nativeGetShutdown() );

        /**
         * Scans every constant and returns the first match. An unknown code throws
         * InvalidParameterException rather than returning a default, so callers must catch it or
         * pass only codes produced by the native getters.
         */
        static public Event fromValue(int value) {
            for (Mbms.Event event: Mbms.Event.values()) {
                if (event.getValue() == value) {
                    return event;
                }
            }
            throw new InvalidParameterException("Mcptt.Event.fromValue Invalid value: " + value);
        }

        /**
         * Final and set once from the native getter, so a constant's code stays whatever the
         * native side reported when the class loaded.
         */
        private final int mVal;

        Event(int value) {
            mVal = value;
        }

        @Override
        public String toString() {
            // Display text depends on the native lookup for this code; name() still returns the
            // Java constant name.
            return nativeStringValue(getValue());
        }

        public int getValue() {
            return mVal;
        }

        native static private String nativeStringValue(int value);

        native static private int nativeGetUsageInfoAnnouncement();
        native static private int nativeGetListeningStatusGeneralPurposeListening();
        native static private int nativeGetListeningStatusGeneralPurposeNotListening();
        native static private int nativeGetListeningStatusSessionIdListening();
        native static private int nativeGetListeningStatusSessionIdNotListening();
        native static private int nativeGetMapGroupToBearer();
        native static private int nativeGetUnmapGroupToBearer();
        native static private int nativeGetShutdown();
    }
}
