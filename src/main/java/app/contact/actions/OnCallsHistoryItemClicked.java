/*
 * Click event for a calls history entry, identified by an integer thread id.
 */
package app.contact.actions;

import text.StringFormatter;

public final class OnCallsHistoryItemClicked {
    public final int threadId;

    public OnCallsHistoryItemClicked(int i) {
        this.threadId = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OnCallsHistoryItemClicked)) {
            return false;
        }
        // Two events are equal exactly when their threadId values match, which is consistent with
        // hashCode below.
        return this.threadId == ((OnCallsHistoryItemClicked) obj).threadId;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.threadId);
    }

    @Override
    public final String toString() {
        // For threadId 7 the text reads OnCallsHistoryItemClicked(threadId=7).
        return StringFormatter.concat(new StringBuilder("OnCallsHistoryItemClicked(threadId="), this.threadId, ")");
    }
}
