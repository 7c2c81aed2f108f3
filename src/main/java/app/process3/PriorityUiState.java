/*
 * Immutable value with a template priority, the chosen priority and whether priority is used. copy
 * derives a changed instance from an existing one, while equals, hashCode and toString each take
 * all three fields into account.
 */
package app.process3;

import text.StringFormatter;
import app.util.debug.ValueMappers;

public final class PriorityUiState {

    public final int templatePriority;

    public final boolean isPriorityUsed;

    public final int priority;

    /**
     * The argument order is (templatePriority, priority, isPriorityUsed), unlike copy's
     * (templatePriority, isPriorityUsed, priority); swapping the two ints still compiles.
     */
    public PriorityUiState(int templatePriority, int priority, boolean isPriorityUsed) {
        this.templatePriority = templatePriority;
        this.isPriorityUsed = isPriorityUsed;
        this.priority = priority;
    }

    /** Copies the state, taking each field whose bit is set in the mask from the given state. */
    public static PriorityUiState copy(PriorityUiState state, int templatePriority, boolean isPriorityUsed, int priority, int mask) {
        // Mask bits: 1 templatePriority, 2 isPriorityUsed, 4 priority. For example, mask 6 keeps
        // isPriorityUsed and priority from state and takes templatePriority from the argument.
        if ((mask & 1) != 0) {
            templatePriority = state.templatePriority;
        }
        if ((mask & 2) != 0) {
            isPriorityUsed = state.isPriorityUsed;
        }
        if ((mask & 4) != 0) {
            priority = state.priority;
        }
        // Forces a NullPointerException for a null state even when the mask is 0.
        state.getClass();
        return new PriorityUiState(templatePriority, priority, isPriorityUsed);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PriorityUiState)) {
            return false;
        }
        PriorityUiState other = (PriorityUiState) obj;
        if (this.templatePriority != other.templatePriority) {
            return false;
        }
        if (this.isPriorityUsed != other.isPriorityUsed) {
            return false;
        }
        if (this.priority == other.priority) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // templatePriority is multiplied by 31 and combined with isPriorityUsed through
        // ValueMappers before priority is added.
        return Integer.hashCode(this.priority) + ValueMappers.hashBoolInt(Integer.hashCode(this.templatePriority) * 31, 31, this.isPriorityUsed);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("PriorityUIState(templatePriority=");
        sb.append(this.templatePriority);
        sb.append(", isPriorityUsed=");
        sb.append(this.isPriorityUsed);
        sb.append(", priority=");
        return StringFormatter.appendAndBuild(sb, this.priority, ")");
    }
}
