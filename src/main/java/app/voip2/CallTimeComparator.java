/*
 * Orders two items by time, newest first. Key 0 compares request reception times, and any other
 * key compares PTT burst start times.
 */
package app.voip2;

import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst;
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived;

import java.util.Comparator;

public final class CallTimeComparator implements Comparator {

    public final int sortKey;

    public CallTimeComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    // Both cases sort newest first.
    public final int compare(Object obj, Object obj2) {
        // Each branch casts both arguments, so a list holding the other type throws
        // ClassCastException. compareValues ranks null below any value, and because the arguments
        // are swapped, null times sort last.
        switch (sortKey) {
            case 0:
                return kotlin.comparisons.ComparisonsKt.compareValues(
                        ((STWRenvaVelRequestReceived) obj2).getReceptionTime(),
                        ((STWRenvaVelRequestReceived) obj).getReceptionTime());
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(
                        ((STWLastPTTBurst) obj2).getBurstStartTime(),
                        ((STWLastPTTBurst) obj).getBurstStartTime());
        }
    }
}
