/*
 * A recipient identity for a push-to-talk topic that adds a label, a priority and call flags to
 * RecipientIdentity. The short constructor delegates to the full one with a null key and priority,
 * passes 2 to the superclass, and sets emergency, prearranged and broadcast all false. displayName
 * prefixes the superclass name with ptt- or, when emergency is set, emergency-ptt-.
 */
package app.ptt3;

import java.util.List;

import app.callstate.RecipientIdentity;

import text.StringFormatter;

public final class PttTopic extends RecipientIdentity {
    public final Integer priority;
    public final String label;
    public final boolean emergency;
    public final boolean prearranged;
    public final boolean broadcast;
    public final boolean queuing;
    public final boolean dispatch;

    // bit 128 of i marks queuing as left at its default
    public PttTopic(List recipients, String label, boolean queuing, boolean dispatch, int i) {
        // For example, i = 128 forces queuing to false whatever the argument; any i without that
        // bit keeps the argument.
        this(null, recipients, 2, label, false, false, false, (i & 128) != 0 ? false : queuing, dispatch, null);
    }

    @Override
    public String displayName() {
        if (this.emergency) {
            return StringFormatter.concat("emergency-ptt-", super.displayName());
        }
        return StringFormatter.concat("ptt-", super.displayName());
    }

    public PttTopic(Integer key, List recipients, int i, String label,
                    boolean notifyEmergency, boolean prearranged, boolean broadcast,
                    boolean queuing, boolean dispatch, Integer priority) {
        super(key, recipients, i);
        this.label = label;
        this.emergency = notifyEmergency;
        this.prearranged = prearranged;
        this.broadcast = broadcast;
        this.queuing = queuing;
        this.dispatch = dispatch;
        this.priority = priority;
    }
}
