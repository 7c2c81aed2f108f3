/*
 * Orders VoipChannelItem values by ascending rank from the owning VoipChannelTaskLoader, so lower
 * ranks sort first.
 */
package app.messaging4;

import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;

import java.util.Comparator;

public final class ChannelComparator implements Comparator {
    public final int type;
    public final VoipChannelTaskLoader loader;

    @Override
    public final int compare(Object lhs, Object rhs) {
        VoipChannelItem channel1 = (VoipChannelItem) lhs;
        VoipChannelItem channel2 = (VoipChannelItem) rhs;

        // Both type values give the same ordering, and the loader queries contacts on each compare
        // call. Subtraction cannot overflow because rank only returns values from -1 to 4.
        switch (this.type) {
            case 0:
                return this.loader.rank(channel1) - this.loader.rank(channel2);
            default:
                return this.loader.rank(channel1) - this.loader.rank(channel2);
        }
    }

    public ChannelComparator(VoipChannelTaskLoader voipChannelTaskLoader, int i) {
        type = i;
        loader = voipChannelTaskLoader;
    }
}
