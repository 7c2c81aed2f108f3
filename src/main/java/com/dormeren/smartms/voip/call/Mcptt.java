/*
 * Holds MCPTT event codes whose integer values and names come from native code, read once per
 * constant as the enum initializes.
 */
package com.dormeren.smartms.voip.call;

import androidx.annotation.NonNull;

import java.security.InvalidParameterException;

public class Mcptt {

    public enum Event {

        MBMS_USAGE_INFO_ANNOUNCEMENT(getMbmsUsageInfoAnnouncement()),
        MAP_GROUP_TO_BEARER(getMbmsMapGroupToBearer()),
        UNMAP_GROUP_TO_BEARER(getMbmsUnmapGroupToBearer()),
        MBMS_SHUTDOWN(getMbmsShutdown());

        private final int mVal;

        private static native int getMbmsUsageInfoAnnouncement();
        private static native int getMbmsMapGroupToBearer();
        private static native int getMbmsUnmapGroupToBearer();
        private static native int getMbmsShutdown();

        private static native String stringValue(int value);

        Event(int value) {
            mVal = value;
        }

        @NonNull
        public static Event fromValue(int value) {
            for (Event event : values()) {
                if (event.mVal == value) return event;
            }
            throw new InvalidParameterException("Mcptt.Event.fromValue Invalid value: " + value);
        }

        public int getValue() {
            return mVal;
        }

        @Override
        public String toString() {
            // The name is fetched from native code on each call, so it follows the native side's
            // naming rather than the Java constant name.
            return stringValue(mVal);
        }

    }

}
