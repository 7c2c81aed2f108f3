/*
 * Immutable value holding a due date's UI flags (mandatory, enabled), an int timeFrame and three
 * long times: timestamp, startTime and endTime. copy builds a changed instance. equals, hashCode
 * and toString each cover all six fields, so two states with equal fields are interchangeable as
 * keys or when checking for a change.
 */
package app.process3;

import text.StringFormatter;
import logging.LogHelper;
import app.util.debug.ValueMappers;

public final class DueDateUiState {

    public final boolean isMandatory;

    public final int timeFrame;

    public final boolean isEnabled;

    public final long timestamp;

    public final long startTime;

    public final long endTime;

    public DueDateUiState(boolean isMandatory, int timeFrame, boolean isEnabled, long timestamp, long startTime, long endTime) {
        this.isMandatory = isMandatory;
        this.timeFrame = timeFrame;
        this.isEnabled = isEnabled;
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** Copies the state, taking each field whose bit is set in the mask from the given state. */
    public static DueDateUiState copy(DueDateUiState state, boolean isMandatory, int timeFrame, boolean isEnabled, long timestamp, long startTime, long endTime, int mask) {
        boolean newIsMandatory = isMandatory;
        int newTimeFrame = timeFrame;
        boolean newIsEnabled = isEnabled;
        long newTimestamp = timestamp;
        long newStartTime = startTime;
        long newEndTime = endTime;
        // Mask bits: 1 isMandatory, 2 timeFrame, 4 isEnabled, 8 timestamp, 16 startTime, 32
        // endTime. For example, mask 9 (1+8) keeps isMandatory and timestamp from state and takes
        // the other four from the arguments; mask 0 uses only the arguments.
        int defaultsMask = mask;
        if ((defaultsMask & 1) != 0) {
            newIsMandatory = state.isMandatory;
        }
        if ((defaultsMask & 2) != 0) {
            newTimeFrame = state.timeFrame;
        }
        if ((defaultsMask & 4) != 0) {
            newIsEnabled = state.isEnabled;
        }
        if ((defaultsMask & 8) != 0) {
            newTimestamp = state.timestamp;
        }
        if ((defaultsMask & 16) != 0) {
            newStartTime = state.startTime;
        }
        if ((defaultsMask & 32) != 0) {
            newEndTime = state.endTime;
        }
        // Dereferences state, so a null state throws NullPointerException even when no mask bit is
        // set.
        state.getClass();
        return new DueDateUiState(newIsMandatory, newTimeFrame, newIsEnabled, newTimestamp, newStartTime, newEndTime);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DueDateUiState)) {
            return false;
        }
        DueDateUiState other = (DueDateUiState) obj;
        if (this.isMandatory != other.isMandatory) {
            return false;
        }
        if (this.timeFrame != other.timeFrame) {
            return false;
        }
        if (this.isEnabled != other.isEnabled) {
            return false;
        }
        if (this.timestamp != other.timestamp) {
            return false;
        }
        if (this.startTime != other.startTime) {
            return false;
        }
        // Only the last field decides true here; every earlier mismatch has already returned
        // false.
        if (this.endTime == other.endTime) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // isMandatory starts the value, ValueMappers folds in timeFrame and isEnabled, then
        // timestamp, startTime and endTime are added with a multiply by 31 between steps, so the
        // result depends on this order.
        int iHashCode = Boolean.hashCode(this.isMandatory) * 31;
        int withTimestamp = (Long.hashCode(this.timestamp) + ValueMappers.hashBoolInt(ValueMappers.hashInts(this.timeFrame, iHashCode, 31), 31, this.isEnabled)) * 31;
        return Long.hashCode(this.endTime) + (Long.hashCode(this.startTime) + withTimestamp) * 31;
    }

    public final String toString() {
        // The printed prefix is spelled DueDateUIState rather than the class name, so log searches
        // must use that text.
        StringBuilder sb = new StringBuilder("DueDateUIState(isMandatory=");
        sb.append(this.isMandatory);
        sb.append(", timeFrame=");
        sb.append(this.timeFrame);
        sb.append(", isEnabled=");
        sb.append(this.isEnabled);
        sb.append(", timestamp=");
        sb.append(this.timestamp);
        sb.append(", startTime=");
        sb.append(this.startTime);
        sb.append(", endTime=");
        return StringFormatter.appendAndBuild(sb, this.endTime, ")");
    }
}
