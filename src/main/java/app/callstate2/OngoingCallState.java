/*
 * Immutable value of three flags about other activity around a call: another audio recording,
 * another video conference and an ongoing cellular call. Two instances are equal exactly when all
 * three flags match, and hashCode uses the same three flags, so equal instances hash alike.
 */
package app.callstate2;

import app.util.debug.ValueMappers;

public final class OngoingCallState {
    public final boolean otherAudioRecording;
    public final boolean otherVideoConference;
    public final boolean cellularCallOngoing;

    public OngoingCallState(boolean otherAudioRecording, boolean otherVideoConference, boolean cellularCallOngoing) {
        this.otherAudioRecording = otherAudioRecording;
        this.otherVideoConference = otherVideoConference;
        this.cellularCallOngoing = cellularCallOngoing;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The instanceof test is also false for null, so no separate null check is needed.
        if (!(other instanceof OngoingCallState)) {
            return false;
        }
        OngoingCallState that = (OngoingCallState) other;
        if (this.otherAudioRecording != that.otherAudioRecording) {
            return false;
        }
        if (this.otherVideoConference != that.otherVideoConference) {
            return false;
        }
        return this.cellularCallOngoing == that.cellularCallOngoing;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. The first flag's hash times 31
        // goes to the helper with the multiplier 31 and the second flag. The third flag's hash is
        // added to the helper's result.
        int boolInt = ValueMappers.hashBoolInt(Boolean.hashCode(this.otherAudioRecording) * 31, 31, this.otherVideoConference);
        return Boolean.hashCode(this.cellularCallOngoing) + boolInt;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnGoingCalls(");
        sb.append("otherAudioRecoding=").append(this.otherAudioRecording).append(", ");
        sb.append("otherVideoConference=").append(this.otherVideoConference).append(", ");
        sb.append("cellularCallOngoing=").append(this.cellularCallOngoing);
        sb.append(')');
        return sb.toString();
    }
}
